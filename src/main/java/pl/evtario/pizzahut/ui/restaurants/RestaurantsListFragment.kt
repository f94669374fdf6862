/*
 * Lets the user choose a delivery or pickup address and then lists restaurants for it, filtered by
 * takeaway, delivery and dine-in flags. An address can come from typed search hints, from a tapped
 * saved address, or from reverse-geocoding a location passed in the arguments. Choosing one stores
 * it as the repository's temporary address, writes it into the search field with the text watcher
 * switched off, and activates the start-order button. Pressing that button shows the restaurant
 * list and asks the view model to filter and sort. Hint, saved-address, restaurant and location
 * streams are subscribed from onViewCreated and onStart and disposed on lifecycle events; picking
 * a restaurant sets it in the view model and opens the menu.
 */
package pl.evtario.pizzahut.ui.restaurants

import android.Manifest
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.textfield.TextInputLayout
import com.hftopfo.genericadapter.GenericViewBinder
import com.hftopfo.genericadapter.GenericTypedAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_restaurants_list.*

import org.koin.android.architecture.ext.viewModel

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.address.SingleStringAddressViewModel
import pl.evtario.pizzahut.ui.address.adapter.AddressHintScreenItem
import pl.evtario.pizzahut.ui.address.adapter.SavedAddressesAddressBinder
import pl.evtario.pizzahut.ui.address.adapter.SavedAddressesScreenItem
import pl.evtario.pizzahut.ui.address.adapter.SingleStringAddressBinder
import pl.evtario.pizzahut.ui.main.NoLastLocation
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.copy
import pl.evtario.pizzahut.util.isNullOrEmpty
import pl.evtario.pizzahut.util.lazyArg
import pl.evtario.pizzahut.util.setTextString
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.toPx

import timber.log.Timber

/**
 * Arguments are exposed through lazyArg delegates keyed by the companion constants. The nullable
 * flags are compared with == true, so an absent flag behaves like false.
 */
class RestaurantsListFragment: BaseMainFragment() {

    override val screenNameResId: Int = R.string.screen_restaurant_search

    override val viewLayoutId: Int = R.layout.fragment_restaurants_list

    internal val viewModel: RestaurantsViewModel by viewModel()
    private val viewModelSingleString: SingleStringAddressViewModel by viewModel()

    /**
     * When true, the filter button is hidden. A null value is passed to the map screen as false.
     */
    internal val onlyTakeaway: Boolean? by lazyArg<Boolean?>(ONLY_TAKEAWAY)

    /**
     * Only forwarded to the map screen; the filters here do not read it.
     */
    internal val onlyDelivery: Boolean? by lazyArg<Boolean?>(ONLY_DELIVERY)

    /**
     * When true, the current repository address becomes the temporary one and is shown on view
     * creation. The map button then reports the address as set whatever the start-order state.
     */
    private val addressIsSet: Boolean? by lazyArg<Boolean?>(ADDRESS_IS_SET)

    /**
     * When present, it is reverse-geocoded once on view creation, and the result is applied
     * exactly as if the user had tapped that address.
     */
    private val userLocation: Location? by lazyArg<Location?>(USER_LOCATION)

    private val fetchLocationOnStart: Boolean? by lazyArg<Boolean?>(FETCH_LOCATION_ON_START)

    /**
     * Both are created in handleViews during onViewCreated. onStart reads rxPermissions, which
     * works because a fragment's view is created before onStart runs.
     */
    private lateinit var rxPermissions: RxPermissions
    private lateinit var rxLocationProvider: ReactiveLocationProvider

    /**
     * Both adapters send taps to onAddressClick, so a hint and a saved address select an address
     * the same way.
     */
    private val addressesHintsAdapter = GenericTypedAdapter<AddressHintScreenItem>(SingleStringAddressBinder(::onAddressClick))
    private val savedAddressAdapter = GenericTypedAdapter<SavedAddressesScreenItem>(SavedAddressesAddressBinder(::onAddressClick))

    /**
     * When true, the view model is switched to dine-in only and the filter button is hidden. The
     * value is also forwarded to the map and menu screens.
     */
    val isDineIn: Boolean by lazyArg<Boolean>(ARG_IS_DINE_IN)


    /**
     * Set to false while the search field is filled in code, so onTextChanged neither deactivates
     * startOrder nor fetches hints for the inserted text. It is restored immediately afterwards.
     */
    var shouldCallTextWatcherFlag = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)


        // handleViews must run first: it creates rxPermissions and the adapters' recyclers before
        // any stream starts emitting.
        handleViews()

        bindViewModel()
    }

    private fun handleViews() {
        // The geocode subscription is disposed at ON_STOP. Loading updates use safe calls because
        // the synthetic view may already be gone when a result arrives. A non-null address goes
        // through onAddressClick; no address shows a toast.
        userLocation?.let { location ->

            loadingLayout.showLoading()
            viewModel.geoCode(location.longitude, location.latitude)
                    .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_STOP)
                    .subscribe {
                        Timber.d("geocode response: $it")
                        when {
                            it.isLoading ->
                                loadingLayout?.showLoading()
                            else -> {
                                loadingLayout?.hideLoading()
                                if (it.data != null) {
                                    Timber.e("searchSingleString getLocation")

                                    onAddressClick(it.data)
                                } else {
                                    Toast.makeText(context, R.string.error_address_not_found, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    }
        }

        textInputLayout.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE

        addressHintsRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        addressHintsRecycler.adapter = addressesHintsAdapter
        // Stays hidden until bindViewModel receives a non-empty hint list.
        addressHintsRecycler.visibility = View.GONE
        Timber.e("addressIsSet $addressIsSet")

        if (addressIsSet == true) {
            startOrder.isActivated = true
            Timber.e("addressIsSet $addressIsSet")
            // The temporary address is what this screen treats as the selection; onAddressClick
            // writes the same field.
            viewModel.addressRepository.temporaryAddress = viewModel.addressRepository.currentAddress
            Timber.e("viewModel.addressRepository.temporaryAddress ${viewModel.addressRepository.temporaryAddress} " +
                    "viewModel.addressRepository.currentAddress ${viewModel.addressRepository.currentAddress}")
            setSingleStringTextDontCallListener(viewModel.addressRepository.currentAddress)
        }

        // Also called whenever the search field is cleared. Each call subscribes again to the
        // saved list and fetches the takeaway saved addresses once more.
        showSavedAddress()


        if (isDineIn) {
            viewModel.setOnlyDineIn()
            filterButton.visibility = View.GONE
        }
        if (onlyTakeaway == true) {
            filterButton.visibility = View.GONE
        }
        // Needs the host activity, so it is built here rather than in a property initialiser.
        rxPermissions = RxPermissions(requireActivity())
        rxLocationProvider = ReactiveLocationProvider(requireContext())

        toolbar.setNavigationOnClickListener {
            hideKeyboard()
            fragmentManager?.popBackStack()
        }

        recyclerView.adapter = restaurantsAdapter
        recyclerViewSavedAddress.adapter = savedAddressAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerViewSavedAddress.layoutManager = LinearLayoutManager(context)

        // Toggles the filter panel. Opening it first closes restaurant details and then copies the
        // view model's current flags into the checkboxes, so Cancel leaves the model unchanged.
        filterButton.setOnClickListener {

            if (filters.visibility == View.VISIBLE) {
                filters.visibility = View.GONE

            } else {
                closeRestaurantDetails()
                takeawayFilter.isChecked = viewModel.takeaway
                deliveryFilter.isChecked = viewModel.delivery
                dineinFilter.isChecked = viewModel.dinein
                filters.visibility = View.VISIBLE
            }
        }
        cancel.setOnClickListener {
            filters.visibility = View.GONE
        }
        // Only Choose pushes the checkbox states into the view model. It then refreshes the filter
        // icon to show whether a filter is applied.
        choose.setOnClickListener {
            filters.visibility = View.GONE
            viewModel.applyFilters(takeawayFilter.isChecked, deliveryFilter.isChecked, dineinFilter.isChecked)
            updateToolbar()
        }

        enableLocation.setOnClickListener {
            requestUserLocation()
        }

        // isActivated doubles as an "address chosen" flag: onAddressClick and addressIsSet set it,
        // and typing clears it. Without it, only an error dialog is shown.
        startOrder.setOnClickListener {
            if (startOrder.isActivated) {
                recyclerView.visibility = View.VISIBLE
                recyclerViewSavedAddress.visibility = View.GONE
                myAddressesText.visibility = View.GONE
                viewModel.filterAndSortRestaurants()
            } else {
                ObservableDialogs.dialogOkError(requireContext(), message = getString(R.string.single_string_error))
                        .bindToLifecycle(viewLifecycleOwner)
                        .subscribe { }
            }
        }
        searchSingleString.textCleared = { showSavedAddress() }

        searchSingleString.addTextChangedListener(addressTextWatcher)

        // If the map is already on the back stack, it is popped back to without removing it
        // (inclusive false). Otherwise this fragment's entry is popped inclusively and a fresh map
        // is opened. For example, with addressIsSet null and startOrder active, the map receives
        // addressIsSet = true.
        mapButton.setOnClickListener {

            hideKeyboard()
            if (fragmentManager?.findFragmentByTag(RestaurantsMapFragment.TAG) != null) {
                navigation?.popBackStack(RestaurantsMapFragment.TAG, false)
                Timber.e("testtesttesttest1")
            } else {

                val isAddressIsSetBool
                        = if (addressIsSet == true) {
                    true
                } else {
                    startOrder.isActivated
                }

                Timber.e("testtesttesttest2 $isAddressIsSetBool")

                navigation?.popBackStack(TAG, true)
                navigation?.showRestaurantsMap(
                        onlyTakeaway = onlyTakeaway ?: false,
                        onlyDelivery = onlyDelivery ?: false,
                        addressIsSet = isAddressIsSetBool,
                        isDineIn = isDineIn
                )
            }
        }

        updateToolbar()
    }

    /**
     * Shows the hint list only while the latest emission is non-empty, and always replaces the
     * adapter data.
     */
    private fun bindViewModel() {
        viewModel
                .screenItemsAddressHints
                .bindToLifecycle(viewLifecycleOwner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    if (it.isNullOrEmpty()) {
                        addressHintsRecycler.visibility = View.GONE
                    } else {
                        addressHintsRecycler.visibility = View.VISIBLE
                    }
                    addressesHintsAdapter.setData(it)

                }
    }

    /**
     * Does not start a restaurant search itself; the list only appears when startOrder is pressed.
     * Clearing addresses empties the hint list, and bindViewModel then hides it.
     */
    internal fun onAddressClick(apiAddress: ApiAddress) {
        viewModel.addressRepository.temporaryAddress = apiAddress

        setSingleStringTextDontCallListener(apiAddress)
        startOrder.isActivated = true

        viewModel.clearAddresses()
        hideKeyboard()

    }

    /**
     * Does nothing when city is null, leaving the field, the flag and startOrder as they were. The
     * street is cut from its first space, dropping the first word. For example, city "Kraków",
     * street "ul. Długa" and house "5" give "Kraków,  Długa 5", where the kept substring starts
     * with the space. A street without a space is used whole.
     */
    private fun setSingleStringTextDontCallListener(apiAddress: ApiAddress) {

        apiAddress.city?.let {
            // The watcher is detached and the flag is cleared, so the programmatic setText cannot
            // count as user typing.
            searchSingleString.removeTextChangedListener(addressTextWatcher)
            shouldCallTextWatcherFlag = false

            var streetNumber: String? = apiAddress.street
            val space = streetNumber?.indexOf(" ")
            if (space != null && space != -1)
                streetNumber = streetNumber!!.substring(space)

            searchSingleString.setTextString("${apiAddress.city}, ${streetNumber} ${apiAddress.houseNumber}")
            viewModel.clearAddresses()

            // Resizes the text after it is set, so long addresses still fit the field.
            updateTextSize()
            searchSingleString.addTextChangedListener(addressTextWatcher)
            shouldCallTextWatcherFlag = true

        }

    }

    /**
     * Only onTextChanged does anything; the other two callbacks exist because the interface
     * requires them.
     */
    private val addressTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            Timber.e("addressTextWatcher shouldCallTextWatcherFlag $shouldCallTextWatcherFlag")

            if (shouldCallTextWatcherFlag) {
                startOrder.isActivated = false
                // Elvis binds tighter than >, so a null sequence counts as length 0 and clears the
                // hints instead of fetching them.
                if (s?.length ?: 0 > 0) {
                    viewModel.fetchAddresses(s.toString())
                } else {
                    viewModel.clearAddresses()
                }
            }
        }

    }

    /**
     * Picks a size by character count: under 28 gives 13, under 40 gives 10, under 55 gives 8,
     * otherwise 6, each converted with toPx and truncated to Int. For example, a 45-character
     * address falls past the first two checks and gets 8.
     */
    private fun updateTextSize() {

        searchSingleString.text?.let { string ->
            if (string.length < 28) {
                searchSingleString.textSize = 13f.toPx().toInt()
            } else if (string.length < 40) {
                searchSingleString.textSize = 10f.toPx().toInt()
            } else if (string.length < 55) {
                searchSingleString.textSize = 8f.toPx().toInt()
            } else {
                searchSingleString.textSize = 6f.toPx().toInt()
            }
        }

    }

    /**
     * Returns early when the synthetic loadingLayout is null, meaning the view is gone.
     * launchWhenResumed holds requestUserLocationAction until the fragment is resumed.
     */
    private fun requestUserLocation() {
        hideKeyboard()

        if (loadingLayout == null) {
            return
        }
        loadingLayout.showLoading()
        lifecycleScope.launchWhenResumed {
            requestUserLocationAction()
        }
    }

    /**
     * A visible filter panel consumes the back press by closing itself, before the base class
     * handles it.
     */
    override fun onBackPressed(): Boolean {
        if (filters.visibility == View.VISIBLE) {
            filters.visibility = View.GONE
            return true
        }
        return super.onBackPressed()
    }


    /**
     * The alternate icon marks that the view model reports a filter as applied.
     */
    private fun updateToolbar() {
        filterButton.setImageResource(
                if (viewModel.filterApplied) R.drawable.ico_filtr_s
                else R.drawable.ico_filtr
        )
    }

    /**
     * Pops the "RestaurantDetailsFragment" entry and everything above it, so the panel does not
     * open over details.
     */
    private fun closeRestaurantDetails() {
        navigation?.popBackStack("RestaurantDetailsFragment", true)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Runs on every start; both subscriptions below are disposed at ON_STOP, so they are rebuilt
     * each time the screen returns. Location is only tracked when coarse location permission is
     * already granted; no permission is requested here.
     */
    override fun onStart() {
        super.onStart()

        showRestaurants()
        if (rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // High accuracy, with a 10 000 ms update interval and a 1000 ms fastest interval, is
            // used both for the settings check and for the updates.
            val locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10_000)
                    .setFastestInterval(1000)

            val locationSettingsRequest = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .build()

            // When settings make location usable, updates are requested. If none arrives within 10
            // seconds, the stream falls back to the last known location. An empty result, or
            // unusable settings, becomes a NoLastLocation error.
            val locationObservable = rxLocationProvider
                    .checkLocationSettings(locationSettingsRequest).flatMap { locationSettingsResult ->
                        if (locationSettingsResult.locationSettingsStates.isLocationUsable) {
                            rxLocationProvider.getUpdatedLocation(locationRequest)
                                    .timeout(10, TimeUnit.SECONDS,
                                    rxLocationProvider.getLastKnownLocation())
                                    .switchIfEmpty(Observable.error(NoLastLocation()))
                        } else {
                            Observable.error(NoLastLocation())
                        }
                    }
            // startWith emits the last known location first, so the view model gets a position
            // before any fresh fix.
            locationObservable.startWith(rxLocationProvider.lastKnownLocation)
                    .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_STOP)
                    .subscribe {
                        viewModel.setUserLastKnownLocation(it)
                    }
        }
    }

    /**
     * The subscription lives until ON_DESTROY, not ON_STOP. An invalid-id error gets a localized
     * message; other errors show the server message. On success the cached menu is dropped, a new
     * order starts when the basket is empty or clearBasket is true, and the menu opens.
     */
    internal fun setRestaurant(restaurantId: Int, deliveryType: DeliveryType, clearBasket: Boolean) {
        viewModel.setRestaurant(restaurantId, deliveryType).bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY).subscribe {
            when {
                it.isLoading -> {
                    loadingLayout?.showLoading()
                }
                else -> {
                    loadingLayout?.hideLoading()
                    if (it.isError) {
                        if (it.requireError.errorType == ErrorType.RESTAURANT_INVALID_ID) {
                            showNetworkError(getString(R.string.error_restaurant_invalid_id))
                        } else {
                            showNetworkError(it.message)
                        }
                    } else {
                        viewModel.clearCachedMenu()
                        if (viewModel.isBasketEmpty() || clearBasket) {
                            viewModel.startNewOrder()
                        }
                        navigation?.showMenuScreen(isDineIn = isDineIn)
                    }
                }
            }
        }
    }


    /**
     * The first stream fills the saved-address list and shows it with its header only when it has
     * items. The second only drives loading and error UI, and it is bound to the fragment's
     * lifecycle rather than the view's.
     */
    private fun showSavedAddress() {
        viewModelSingleString.screenItemsAddressesSaved.bindToLifecycle(viewLifecycleOwner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    savedAddressAdapter.setData(it)
                    Timber.e("recyclerViewSavedAddress.visibility = VISIBLE  it.size ${it.size} restaurantsAdapter.data.size ${restaurantsAdapter.data.size}")

                    if (it.size > 0) {
                        recyclerViewSavedAddress.visibility = View.VISIBLE
                        myAddressesText.visibility = View.VISIBLE
                    } else {
                        recyclerViewSavedAddress.visibility = View.GONE
                        myAddressesText.visibility = View.GONE
                    }
                    Timber.e("recyclerViewSavedAddress.visibility = VISIBLE ${recyclerViewSavedAddress.visibility}")
                }


        // Saved addresses are always requested for the TAKEAWAY delivery type, whatever the
        // screen's flags.
        viewModelSingleString
                .getSavedAddresses(DeliveryType.TAKEAWAY)
                .bindToLifecycle(this)
                .subscribe {
                    when {
                        it.isLoading -> {
                            loadingLayout?.showLoading()
                        }
                        it.isError -> {
                            loadingLayout?.hideLoading()
                            showNetworkError(it.message)
                        }
                        else -> {
                            loadingLayout?.hideLoading()
                        }
                    }
                }
    }

    /**
     * New data is applied only while the view model reports an address as set. The old list is
     * copied before setDataWithAnimations so the diff callback compares the previous and new
     * items.
     */
    private fun showRestaurants() {
        viewModel
                .restaurantsListItemsFlowable
                .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_STOP)
                .subscribe {
                    when {
                        it.isLoading -> {
                            loadingLayout.showLoading()
                        }
                        else -> {
                            loadingLayout.hideLoading()
                            if (it.data != null) {
                                if (viewModel.isAddressSet()) {
                                    val oldData = restaurantsAdapter.data.copy()
                                    restaurantsAdapter.setDataWithAnimations (it.data,
                                            true,RestaurantsDiffCallback(oldData,it))
                                    // If the first item was fully visible before the update, the
                                    // list scrolls back to 0, so items inserted at the top stay in
                                    // view.
                                    if ((recyclerView.layoutManager as LinearLayoutManager)
                                                    .findFirstCompletelyVisibleItemPosition() == 0) {
                                        recyclerView.scrollToPosition(0)
                                    }
                                }
                            } else {
                                // A null result shows the saved addresses again and reports the
                                // error string.
                                recyclerViewSavedAddress.visibility = View.VISIBLE
                                myAddressesText.visibility = View.VISIBLE
                                showNetworkError(it.requireError.string)
                            }
                        }
                    }
                }

    }

    /**
     * Declared below its uses but initialised with the other properties at construction, so it
     * exists by onViewCreated. The binder gets this fragment.
     */
    private val restaurantsAdapter = GenericTypedAdapter<RestaurantScreenItem>(GenericViewBinder(
            R.layout.list_item_restaurant, RestaurantScreenItem::class,
            RestaurantItemBinder(this)
    ))

    /**
     * TAG names this fragment's back-stack entry for the map button's inclusive pop. The other
     * constants are argument keys.
     */
    companion object {
        const val TAG= "RestaurantsSearchFragment"
        const val ONLY_TAKEAWAY = "ONLY_TAKEAWAY"
        const val ONLY_DELIVERY = "ONLY_DELIVERY"
        const val ADDRESS_IS_SET = "ADDRESS_IS_SET"
        const val USER_LOCATION = "USER_LOCATION"
        const val FETCH_LOCATION_ON_START = "FETCH_LOCATION_ON_START"
        const val ARG_IS_DINE_IN = "ARG_IS_DINE_IN"
    }

}
