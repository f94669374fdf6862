/*
 * Lets the user choose an address for an order by typing a single line, tapping a hint or a saved
 * address, or using the device location, and then starts the order. Each edit to the field clears
 * the start button's activation and asks the view model for hints, which the hints stream shows in
 * a list. A tapped, geocoded or prefilled address is written back into the field without
 * triggering the watcher and activates the start button. The activation acts as the shared
 * "address chosen" flag. When the button is pressed, a delivery order commits the address through
 * setNewAddress, while takeaway and dine-in pick the closest restaurant and go to the menu.
 */
package pl.evtario.pizzahut.ui.address

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.hftopfo.genericadapter.GenericTypedAdapter
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle as bindToLifecycleView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_address_single_string.*
import kotlinx.coroutines.Job

import org.koin.android.ext.android.inject

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.ext.getLocation
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.address.adapter.SavedAddressesAddressBinder
import pl.evtario.pizzahut.ui.address.adapter.SingleStringAddressBinder
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.setTextString
import pl.evtario.pizzahut.util.toPx

import timber.log.Timber

class SingleStingAddressFragment : BaseMainFragment() {

    companion object {
        /**
         * Key for the argument read lazily into deliveryType; it also selects the branch in
         * onAddressClick and in the start button handler.
         */
        const val TAG = "SingleStingsAddress"
        const val DELIVERY_TYPE = "DELIVERY_TYPE"
        /**
         * Argument key that, when true, makes bindViewModel start a location lookup right after
         * the view is set up.
         */
        const val RUN_LOCALIZATION = "RUN_LOCALIZATION"
    }

    override val viewLayoutId = R.layout.fragment_address_single_string
    override val screenNameResId = R.string.screen_single_string

    private val viewModel by inject<SingleStringAddressViewModel>()
    /**
     * Both adapters send clicks to onAddressClick, so a hint and a saved address go through the
     * same checks.
     */
    private val addressesHintsAdapter = GenericTypedAdapter(SingleStringAddressBinder(this::onAddressClick))
    private val savedAddressAdapter = GenericTypedAdapter(SavedAddressesAddressBinder(this::onAddressClick))
    /**
     * Must be present in the arguments: a missing or wrongly typed value makes the cast throw the
     * first time it is read.
     */
    private val deliveryType by lazy { arguments?.get(DELIVERY_TYPE) as DeliveryType }
    /**
     * Nullable, and only an explicit true prefills the field from currentAddress in handleViews;
     * null or false leaves it empty.
     */
    private val addressIsSet by lazy { arguments?.get("ADDRESS_IS_SET") as Boolean? }
    private val runLocalization by lazy { arguments?.get(RUN_LOCALIZATION) as Boolean? }
    /**
     * The running location lookup; both location flows cancel it before launching a new one, so at
     * most one lookup job is kept here.
     */
    var coroutineLocation: Job? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is registered with this fragment as its lifecycle owner, so it stops being
        // called once the fragment is destroyed; it hides the keyboard before popping the back
        // stack.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                hideKeyboard()
                fragmentManager?.popBackStack()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun onAddressClick(address: ApiAddress) {
        when (deliveryType) {
            DeliveryType.DELIVERY -> {
                // Bound until ON_STOP, so a check that is still pending when the screen stops
                // delivers nothing further.
                val setAddressObservable = viewModel.checkDeliveryAddressDontSet(address)
                        .bindUntilEvent(this, Lifecycle.Event.ON_STOP)

                setAddressObservable
                        .subscribeOn(Schedulers.io())
                        .lce()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { lce ->
                            if (lce.isLoading) {
                                loadingLayout?.showLoading()
                            } else {
                                loadingLayout?.hideLoading()

                                // Only SET and OUTSIDE_DELIVERY are handled; any other result, or
                                // no data, just hides the loading layout and leaves the field and
                                // button as they were.
                                if (lce.data == AddressRepository.DeliveryAddressSet.SET) {
                                    viewModel.addressRepository.temporaryAddress = address
                                    setSingleStringTextDontCallListener(address)
                                    startOrder.isActivated = true
                                    viewModel.clearAddresses()
                                } else if (lce.data == AddressRepository.DeliveryAddressSet.OUTSIDE_DELIVERY) {
                                    // Passing the address lets the dialog offer takeaway from the
                                    // nearest restaurant for this same address.
                                    showAddressOutSideDelivery(address)
                                }
                            }
                        }
            }
            // Dine-in and takeaway skip the coverage check, so the selection is accepted at once.
            DeliveryType.DINE_IN -> {
                viewModel.addressRepository.temporaryAddress = address
                setSingleStringTextDontCallListener(address)
                startOrder.isActivated = true
                viewModel.clearAddresses()
            }
            // TAKEOUT is treated exactly like TAKEAWAY.
            DeliveryType.TAKEAWAY,
            DeliveryType.TAKEOUT -> {
                viewModel.addressRepository.temporaryAddress = address
                setSingleStringTextDontCallListener(address)
                startOrder.isActivated = true
                viewModel.clearAddresses()
            }
        }
        // Runs right away for every type, even while the delivery check is still pending.
        hideKeyboard()
    }

    /**
     * False only while setSingleStringTextDontCallListener writes the field, so that programmatic
     * text is ignored by the watcher.
     */
    var shouldCallTextWatcherFlag = true

    private val addressTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Any user edit deactivates the start button, so a changed text needs a fresh selection; a
        // null or empty text clears the hints instead of fetching them.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (shouldCallTextWatcherFlag) {
                startOrder.isActivated = false
                if (s?.length ?: 0 > 0) {
                    viewModel.fetchAddresses(s.toString())
                } else {
                    viewModel.clearAddresses()
                }
            }
        }
    }

    /**
     * A null city returns early and leaves both the field and the watcher untouched.
     */
    private fun setSingleStringTextDontCallListener(address: ApiAddress) {
        if (address.city == null) {
            return
        }

        // Detaching the watcher and clearing the flag keeps the setText below from deactivating
        // the button or fetching new hints.
        searchSingleString.removeTextChangedListener(addressTextWatcher)

        shouldCallTextWatcherFlag = false
        val street = when {
            // When the street contains a space, everything before the first space is dropped, and
            // the space itself is kept. For example, "St Main" becomes " Main", so city "Town" and
            // number "5" give "Town,  Main 5". A street without a space is used as it is, and a
            // null street stays null.
            address.street?.indexOf(" ") != -1 && address.street?.length ?: 0 > 1 -> address.street?.substring(address.street!!.indexOf(" "), address.street!!.length)
            else -> address.street
        }

        searchSingleString.setTextString("${address.city}, $street ${address.houseNumber}")
        viewModel.clearAddresses()
        updateTextSize()
        updateTextSize()

        // The watcher is attached again and the flag restored, so later typing drives hints again.
        searchSingleString.addTextChangedListener(addressTextWatcher)
        shouldCallTextWatcherFlag = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // handleViews attaches the adapters and the watcher before bindViewModel subscribes, so
        // emitted lists land in recyclers that are already set up.
        handleViews()
        bindViewModel()
    }

    private fun handleViews() {

        // The button starts inactive and is only activated when a prefilled address exists.
        startOrder.isActivated = false

        if (addressIsSet == true) {
            setSingleStringTextDontCallListener(viewModel.addressRepository.currentAddress)
            startOrder.isActivated = true
        }

        // The delivery hint is shown only for DELIVERY orders.
        if (deliveryType == DeliveryType.DELIVERY) {
            deliveryHint.visibility = View.VISIBLE
        } else {
            deliveryHint.visibility = View.GONE
        }

        startOrder.setOnClickListener {
            // Pressing an inactive button only shows an error dialog; its result is only logged.
            if (startOrder.isActivated) {
                when (deliveryType) {
                    DeliveryType.DELIVERY -> {
                        // Delivery commits the selected temporaryAddress with forcing enabled.
                        setNewAddress(viewModel.addressRepository.temporaryAddress, true)
                    }
                    DeliveryType.DINE_IN -> {

                        // The address is set for takeaway first, then a restaurant is chosen, and
                        // the address is then saved under DINE_IN.
                        viewModel.setAddressForTakeaway()
                        selectRestaurantForTakeawayOrDineIn(viewModel.addressRepository.temporaryAddress, DeliveryType.DINE_IN)
                        viewModel.saveLastAddress(viewModel.addressRepository.temporaryAddress, DeliveryType.DINE_IN)
                    }
                    DeliveryType.TAKEAWAY,
                    DeliveryType.TAKEOUT -> {

                        viewModel.setAddressForTakeaway()
                        // TAKEOUT orders are resolved and saved as TAKEAWAY.
                        selectRestaurantForTakeawayOrDineIn(viewModel.addressRepository.temporaryAddress, DeliveryType.TAKEAWAY)
                        viewModel.saveLastAddress(viewModel.addressRepository.temporaryAddress, DeliveryType.TAKEAWAY)
                    }
                }
            } else {
                ObservableDialogs.dialogOkError(requireContext(), message = getString(R.string.single_string_error))
                        .bindToLifecycle(viewLifecycleOwner)
                        .subscribe { Timber.d("result $it") }
            }
        }

        textInputLayout.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE

        addressHintsRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        addressHintsRecycler.adapter = addressesHintsAdapter
        // Hidden until the hints stream emits a non-empty list.
        addressHintsRecycler.visibility = View.GONE

        myAddressRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        myAddressRecycler.adapter = savedAddressAdapter

        searchSingleString.addTextChangedListener(addressTextWatcher)

        // The toolbar's navigation button behaves like the back press callback.
        toolbar.setNavigationOnClickListener {
            hideKeyboard()
            fragmentManager?.popBackStack()
        }

        enableLocation.setOnClickListener {
            enableLocationOnClick()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun enableLocationOnClick() {
        // Cancelling the previous job keeps two lookups from racing to fill the field.
        coroutineLocation?.cancel()
        // launchWhenResumed keeps this block from running while the fragment is below RESUMED.
        coroutineLocation = lifecycleScope.launchWhenResumed {

            loadingLayout.showLoading()

            val location = getLocation()
            // A null location hides the loading layout and shows a toast; nothing else changes.
            if (location != null) {

                loadingLayout.showLoading()

                // Longitude is passed before latitude. The result is bound to the view lifecycle
                // until ON_STOP.
                viewModel.geoCode(location.longitude, location.latitude)
                        .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_STOP)
                        .subscribe {
                            Timber.d("geocode response: $it")
                            if (it.isLoading) {
                                loadingLayout?.showLoading()
                            } else {
                                loadingLayout?.hideLoading()

                                if (it.data != null) {

                                    // A geocoded address goes through onAddressClick, so delivery
                                    // coverage is checked as it is for a tapped address.
                                    onAddressClick(it.data!!)
                                } else {
                                    showNetworkError(this@SingleStingAddressFragment, getString(R.string.error_address_not_found))
                                }
                            }
                        }

                // Recorded as soon as a location is obtained, whatever the geocode result turns
                // out to be.
                QuamerioWrapper.trackEvent("allow_localization_clicked")
                QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)

                Timber.d("get location: $location")
            } else {
                loadingLayout.hideLoading()
                Toast.makeText(context, R.string.error_getting_location, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun bindViewModel() {
        // A null or empty list hides the hints recycler, but the list is still passed to the
        // adapter, so old hints are replaced.
        viewModel.screenItemsAddressHints
                .bindToLifecycle(viewLifecycleOwner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->

                    if (list.isNullOrEmpty()) {
                        addressHintsRecycler.visibility = View.GONE
                    } else {
                        addressHintsRecycler.visibility = View.VISIBLE
                    }
                    addressesHintsAdapter.setData(list)
                }

        // The saved-address list and its header label are shown and hidden together.
        viewModel.screenItemsAddressesSaved
                .bindToLifecycle(viewLifecycleOwner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->

                    if (list.isNullOrEmpty()) {
                        myAddressRecycler.visibility = View.GONE
                        myAddressesTV.visibility = View.GONE
                    } else {
                        myAddressRecycler.visibility = View.VISIBLE
                        myAddressesTV.visibility = View.VISIBLE
                    }

                    savedAddressAdapter.setData(list)
                }

        // Loading state from the view model drives the same loadingLayout as the Rx subscriptions,
        // so whichever updates last decides what is shown.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            loadingLayout.setLoading(it)
        })

        viewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            showNetworkError(this@SingleStingAddressFragment, it)
        })

        // Bound to the fragment rather than the view lifecycle; only its loading and error states
        // are used here, and lce.data is ignored.
        viewModel.getSavedAddresses(deliveryType)
                .bindToLifecycle(this)
                .subscribe { lce ->
                    if (lce.isLoading) {
                        loadingLayout?.showLoading()
                    } else {
                        if (lce.isError) {
                            loadingLayout?.hideLoading()
                            showNetworkError(this, lce.message)
                        } else {
                            loadingLayout?.hideLoading()
                        }
                    }
                }
        viewModel.fetchRestaurantList()

        if (runLocalization == true) {
            // Posting defers the lookup until after the current main-thread message, that is,
            // after onViewCreated returns.
            Handler().post {
                enableLocationOnClick()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun selectRestaurantForTakeawayOrDineIn(address: ApiAddress, deliveryType: DeliveryType) {
        // Returns silently when no closest restaurant is found, leaving the screen as it is.
        val restaurant = viewModel.getClosestTakeawayRestaurantByAddress(address, deliveryType) ?: return
        // Missing coordinates fall back to 0.0 for the user location.
        viewModel.setUserLocation(pl.evtario.pizzahut.api.Location(address.latitude
                ?: 0.0, address.longitude ?: 0.0))

        // Same restaurant: the basket is kept. If a clear dialog is needed, the basket is cleared
        // only after OK, and cancel just hides loading. In any other case the basket is cleared
        // straight away.
        if (viewModel.isSameRestaurant(restaurant.id, deliveryType)) {
            setRestaurant(restaurant.id, deliveryType, false)

        } else if (viewModel.shouldShowBasketClearDialog(restaurant.id, deliveryType)) {
            ObservableDialogs.dialogYesNo(requireContext(), getString(R.string.pizzahut), getString(R.string.basket_clear_message),
                    getString(R.string.ok), getString(R.string.cancel))
                    .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                    .subscribe {
                        loadingLayout.hideLoading()

                        if (it) {
                            setRestaurant(restaurant.id, deliveryType, true)
                        }
                    }

        } else {
            setRestaurant(restaurant.id, deliveryType, true)
        }
    }

    /**
     * Bound until the view's ON_DESTROY, so unlike the ON_STOP-bound calls it still completes when
     * the screen stops.
     */
    private fun setRestaurant(id: Int, newDeliveryType: DeliveryType, clearBasket: Boolean) {

        viewModel.setRestaurant(id, newDeliveryType)
                .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
                .subscribe { lce ->

                    if (lce.isLoading) {
                        loadingLayout?.showLoading()
                    } else {
                        loadingLayout?.hideLoading()

                        if (lce.isError) {

                            // An invalid restaurant id gets its own message; other errors show the
                            // message carried by the lce.
                            if (lce.requireError.errorType == ErrorType.RESTAURANT_INVALID_ID) {
                                showNetworkError(this, getString(R.string.error_restaurant_invalid_id))
                            } else {
                                showNetworkError(this, lce.message)
                            }
                        } else {

                            // On success the cached menu is dropped, a new order starts if the
                            // basket is empty or clearing was requested, and then the menu opens.
                            viewModel.clearCachedMenu()
                            if (viewModel.isBasketEmpty() || clearBasket) {
                                viewModel.startNewOrder()
                            }
                            navigation?.showMenuScreen()

                        }
                    }
                }
    }

    /**
     * Steps the font down as the text grows: fewer than 28 characters gives 14, 28 to 39 gives 11,
     * 40 to 54 gives 9, and 55 or more gives 7. For example, "Town,  Main 5" has 13 characters and
     * gets 14.
     */
    private fun updateTextSize() {
        val text = searchSingleString.text
        if (text != null) {
            when {
                text.length < 28 -> searchSingleString.textSize = toPx(14f).toInt()
                text.length < 40 -> searchSingleString.textSize = toPx(11f).toInt()
                text.length < 55 -> searchSingleString.textSize = toPx(9f).toInt()
                else -> searchSingleString.textSize = toPx(7f).toInt()
            }
        }
    }

    private fun setNewAddress(address: ApiAddress, forceSetAddress: Boolean) {

        // Bound until ON_STOP, and run on the io scheduler below.
        val setAddressObservable = viewModel.setNewAddress(address, forceSetAddress)
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)

        setAddressObservable
                .subscribeOn(Schedulers.io())
                .flatMap { setAddressResult ->
                    viewModel.saveLastAddress(address, deliveryType)
                    // saveLastAddress runs for every emitted result, including non-SET ones,
                    // before the result is wrapped into loading and data states.
                    Flowable.just(setAddressResult)
                }
                .lce()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { lce ->
                    Timber.d("setNewAddress: $lce")
                    if (lce.isLoading) {
                        loadingLayout?.showLoading()
                    } else {
                        loadingLayout?.hideLoading()

                        if (lce.data == AddressRepository.DeliveryAddressSet.SET) {
                            // An address that was set still goes through a waiting-time check; if
                            // the wait is too long, the user is asked before moving on.
                            if (viewModel.isWaitingTimeTooLong()) {
                                ObservableDialogs.dialogExtendedWaitingTime(requireContext(), analyticsHelper)
                                        .bindToLifecycle(viewLifecycleOwner)
                                        .subscribe {
                                            loadingLayout.hideLoading()

                                            when (it) {
                                                // Waiting longer continues to the address correction
                                                // screen, as the normal SET path does.
                                                ObservableDialogs.ExtendedTimeSelection.WAIT_LONGER -> {
                                                    navigation?.onAddressCorrectedSelected(AddressCorrectionFragment.Mode.FROM_MAIN_SCREEN, forceSetAddress)
                                                }
                                                // Takeaway opens the restaurants map centred on the
                                                // device location when one is available. Any other
                                                // selection does nothing.
                                                ObservableDialogs.ExtendedTimeSelection.TAKE_AWAY -> {

                                                    loadingLayout.showLoading()

                                                    coroutineLocation?.cancel()
                                                    coroutineLocation = lifecycleScope.launchWhenResumed {
                                                        val location = getLocation()
                                                        if (location != null) {

                                                            loadingLayout.hideLoading()
                                                            navigation?.showRestaurantsMap(null, location, true, false, false)
                                                            QuamerioWrapper.trackEvent("allow_localization_clicked")
                                                            QuamerioWrapper.userEditCustomValue("user_allowed_localization", true)
                                                            Timber.d("get location: $location")
                                                        } else {
                                                            loadingLayout.hideLoading()

                                                            // Without a location, the map still opens, with no
                                                            // position, on the next main-thread message.
                                                            Handler().post {
                                                                navigation?.showRestaurantsMap(null, null, true, false, false)
                                                            }
                                                        }
                                                    }
                                                }
                                                else -> {
                                                }
                                            }
                                        }
                            } else {
                                navigation?.onAddressCorrectedSelected(AddressCorrectionFragment.Mode.FROM_MAIN_SCREEN, forceSetAddress)
                            }

                        } else if (lce.data == AddressRepository.DeliveryAddressSet.OUTSIDE_DELIVERY) {
                            // No address is passed, so confirming the dialog opens the restaurants
                            // map instead of switching to takeaway.
                            showAddressOutSideDelivery()

                        } else if (lce.data == AddressRepository.DeliveryAddressSet.ANOTHER_RESTAURANT) {
                            ObservableDialogs.dialogYesNo(requireContext(), getString(R.string.pizzahut), getString(R.string.basket_clear_message),
                                    getString(R.string.ok), getString(R.string.cancel))
                                    .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                                    .subscribe {
                                        if (it) {
                                            viewModel.startNewOrder()
                                            // After a new order is started, the same address is
                                            // retried with forcing enabled; a further
                                            // ANOTHER_RESTAURANT result shows this dialog again.
                                            setNewAddress(address, true)
                                        }
                                    }
                        } else {
                            // Any other result is shown as an error string from the required
                            // error.
                            showNetworkError(this, lce.requireError.string)
                        }
                    }
                }
    }

    /**
     * The dialog's lifetime is tied to the parent view. Confirming with an address makes it both
     * the temporary and the current address and switches to takeaway from the closest restaurant;
     * confirming without one opens the restaurants map.
     */
    private fun showAddressOutSideDelivery(address: ApiAddress? = null) {
        ObservableDialogs.dialogYesNoError(requireContext(), getString(R.string.no_transport), getString(R.string.no_transport_detail))
                .bindToLifecycleView(parent)
                .subscribe {
                    Timber.d("result $it")
                    if (it) {
                        if (address != null) {

                            // Waits until RESUMED so that the restaurant selection and its dialogs
                            // run only on a resumed fragment.
                            lifecycleScope.launchWhenResumed {
                                viewModel.addressRepository.temporaryAddress = address
                                viewModel.addressRepository.currentAddress = address
                                selectRestaurantForTakeawayOrDineIn(viewModel.addressRepository.temporaryAddress, DeliveryType.TAKEAWAY)
                            }
                        } else {
                            navigation?.showRestaurantsMap(null, null, true, false, false)
                        }
                    }
                }
    }

    fun checkDeliveryAddressDontSet() {
    }
}
