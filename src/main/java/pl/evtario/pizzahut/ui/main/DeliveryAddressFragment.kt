/*
 * Runs a form for typing or picking a delivery address, inside a parent fragment that must
 * implement DeliveryAddressFragmentCallback. onCreate checks the mode argument and the parent.
 * onViewCreated wires the listeners, fills the fields from the arguments and loads the saved
 * addresses, and onStart feeds the city dropdown. Picking a saved address stores it in
 * viewModel.usingSavedAddress, and updateAddressFormConfiguration then locks the address fields;
 * clearing the name or agreeing to the change dialog unlocks them. The next button sends the form
 * to viewModel.confirmAddress, and the result goes to consumer objects that receive this fragment.
 */
package pl.evtario.pizzahut.ui.main

import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_enter_address.view.*
import org.koin.android.ext.android.inject
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.LceFieldsException
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.address.AddressCorrectionFragment
import pl.evtario.pizzahut.ui.address.adapter.StreetAutoCompleteAdapter
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.getTextString
import pl.evtario.pizzahut.util.lazyArg
import pl.evtario.pizzahut.util.setBackgroundResource
import pl.evtario.pizzahut.util.setTextString
import pl.evtario.pizzahut.util.showNetworkError
import timber.log.Timber

class DeliveryAddressFragment : BaseMainFragment() {

    override val viewLayoutId = R.layout.fragment_enter_address
    override val screenNameResId: Int = R.string.screen_address_edit

    /**
     * Injected lazily through Koin, so the view model is resolved on first use, not at
     * construction.
     */
    internal val viewModel: DeliveryAddressViewModel by inject()

    /**
     * Read lazily from ARG_MODE; onCreate throws when it is missing, so code that runs after
     * onCreate sees a value.
     */
    internal val mode: AddressCorrectionFragment.Mode? by lazyArg(ARG_MODE)
    private val dimBackground: Boolean? by lazyArg(ARG_DIM_BACKGROUND)
    private val insertDefault: Boolean? by lazyArg(ARG_INSERT_DEFAULT)
    private val fillCity: String? by lazyArg(ARG_FILL_CITY)
    private val fillStreet: String? by lazyArg(ARG_FILL_STREET)
    private val fillHouseNumber: String? by lazyArg(ARG_FILL_HOUSE_NR)

    /**
     * The cast runs again on every read. onCreate has already thrown if the parent does not
     * implement the interface.
     */
    internal val callback get() = parentFragment as DeliveryAddressFragmentCallback

    /**
     * True until tutorialPrefs stores "addressTutorialPlayed" as true. The preference is read on
     * every access, so the tutorial stops as soon as the flag is written.
     */
    private val showSecondaryTutorial
        get() = !tutorialPrefs.getBoolean("addressTutorialPlayed", false)

    /**
     * Created in onViewCreated; reading it before then throws, because it is lateinit.
     */
    private lateinit var streetAdapter: StreetAutoCompleteAdapter
    private var addressAdapter: ArrayAdapter<ApiAddressItem>? = null

    interface DeliveryAddressFragmentCallback {
        fun onDeliveryAddressFragmentCancelled()
        fun onDeliveryAddressSelected(forceSetAddress: Boolean)
        fun showRestaurantsMap(onlyTakeaway: Boolean, userLocation: Location?)
        fun onAddressOutsideDelivery()
    }

    /**
     * Fails fast on a missing mode or a wrong parent, before any view work depends on either.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (mode == null) {
            throw IllegalStateException("mode can't be null, please set ARG_MODE")
        }
        if (parentFragment !is DeliveryAddressFragmentCallback) {
            throw IllegalStateException("parent fragment must implement DeliveryAddressFragmentCallback")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().notesCOVIDHeader.apply { visibility = View.GONE }

        if (dimBackground == true) {
            setBackgroundResource(requireView().parentView, R.color.delivery_popup_dim_color)
        }

        // The lambda hands whatever the adapter passes in to viewModel.addressesRequest.
        streetAdapter = StreetAutoCompleteAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line) {
            viewModel.addressesRequest(it)
        }

        requireView().street.setAdapter(streetAdapter)

        requireView().cancel.setOnClickListener {
            hideKeyboard()
            callback.onDeliveryAddressFragmentCancelled()
        }

        requireView().next.setOnClickListener {
            removeTutorial()

            confirmAddress(viewModel.isBasketEmpty())
            hideKeyboard()
        }

        // One watcher is shared by city, street and house number. Any edit copies the current city
        // into streetAdapter.city and rechecks the next button.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                streetAdapter.city = requireView().city.text.toString()
                updateNextEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        }

        requireView().addressName.clearIconIgnoresFocus = true

        requireView().addressName.setOnClickListener { requireView().addressName?.forceShowSuggestions() }

        // The cast holds because addressAdapter is built only from ApiAddressItem wrappers.
        requireView().addressName.setOnItemClickListener { parent, _, position, _ ->
            parent?.adapter?.let { fillAddressAndLock((it.getItem(position) as ApiAddressItem).address) }
        }

        // Acts only when a saved address is in use: it drops that address, unlocks the fields and
        // puts focus back on the name. Otherwise clearing does nothing.
        requireView().addressName.onTextCleared = {
            if (viewModel.usingSavedAddress != null) {
                viewModel.usingSavedAddress = null
                updateAddressFormConfiguration()
                requireView().addressName.requestFocus()
            }
        }

        // The root returns true and so consumes the touch. The two checkboxes return false, so
        // they still toggle after the keyboard hides.
        view.setOnTouchListener { _, _ ->
            hideKeyboard()
            true
        }
        requireView().setAsDefault.setOnTouchListener { _, _ ->
            hideKeyboard()
            false
        }
        requireView().saveAddress.setOnTouchListener { _, _ ->
            hideKeyboard()
            false
        }

        requireView().city.addTextChangedListener(textWatcher)
        requireView().street.addTextChangedListener(textWatcher)
        requireView().houseNumber.addTextChangedListener(textWatcher)
        requireView().city.setOnItemClickListener { _, _, _, _ ->
            requireView().street.requestFocus()
        }

        // Toggling saveAddress changes whether setAsDefault is shown. Unchecking it also clears
        // any error on the name field.
        requireView().saveAddress.setOnCheckedChangeListener { _, isChecked ->
            updateAddressFormConfiguration()
            if (!isChecked) {
                requireView().addressName.setError(null)
            }
        }

        requireView().addressName.setAdapter(addressAdapter)

        updateNextEnabled()
        updateAddressFormConfiguration()

        // Skipped when state is restored, so the argument values do not overwrite what the user
        // typed.
        if (savedInstanceState == null) {
            requireView().city.setTextString(fillCity ?: "")
            requireView().street.setTextString(fillStreet ?: "")
            requireView().houseNumber.setTextString(fillHouseNumber ?: "")
            updateAddressFormConfiguration()

            loadAddresses()

            // Focus rules: insertDefault goes to notes; otherwise an empty city goes to city, and
            // an empty street with a city goes to street. For example, fillCity "A" with a null
            // fillStreet focuses street. When both are filled, focus is not requested.
            if (insertDefault == true) {
                requireView().notes.requestFocus()
            } else if (fillCity.isNullOrEmpty() || fillStreet.isNullOrEmpty()) {
                if (fillCity.isNullOrEmpty()) {
                    requireView().city.requestFocus()
                } else {
                    requireView().street.requestFocus()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Subscribed on every start and disposed at ON_STOP. Each emission replaces the city
        // adapter with a new list.
        viewModel.getCities()
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                .subscribe { cities ->
                    requireView().city.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, cities))
                }
    }


    /**
     * Shows a loader while loading. On error it hides the loader and stays silent for
     * NOT_LOGGED_IN; otherwise it shows the exception's message for LceFieldsException or a
     * generic text.
     */
    private fun loadAddresses() {
        viewModel.getAddresses()
                .bindToLifecycle(viewLifecycleOwner)
                .subscribe { lce ->
                    if (lce.isLoading) {
                        requireView().loadingLayout.showLoading()
                    } else if (lce.isError) {
                        requireView().loadingLayout.hideLoading()

                        if (lce.requireError.errorType != ErrorType.NOT_LOGGED_IN) {
                            if (lce.requireError is LceFieldsException) {
                                showNetworkError(this, lce.message)
                            } else {
                                showNetworkError(this, getString(R.string.cant_load_addresses))
                            }
                        }
                    } else {
                        requireView().loadingLayout.hideLoading()

                        // Each address is wrapped so the dropdown shows its name, and the new
                        // adapter replaces the previous one.
                        lce.data?.map { ApiAddressItem(it) }?.also {
                            addressAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, android.R.id.text1, it)
                            requireView().addressName.setAdapter(addressAdapter)
                        }

                        // The default address is filled in only when asked for and while all four
                        // fields are still empty, so the prefilled argument values take priority.
                        if (insertDefault == true && formIsEmpty()) {
                            lce.data?.firstOrNull { it.isDefault }?.run { fillAddressAndLock(this) }
                        }
                    }
                }
    }

    /**
     * City and street are checked with isEmpty, while the house and apartment numbers use the
     * null-tolerant isNullOrEmpty.
     */
    private fun formIsEmpty(): Boolean = requireView().city.text.isEmpty() && requireView().street.text.isEmpty() && requireView().houseNumber.text.isNullOrEmpty() && requireView().apartNumber.text.isNullOrEmpty()

    private fun updateNextEnabled() {
        val city = requireView().city.text
        val street = requireView().street.text
        val houseNumber = requireView().houseNumber.text
        // Enabled only when city, street and house number all hold non-whitespace text; for
        // example, a house number of "  " keeps the button disabled.
        requireView().next.apply { isEnabled = !city.isBlank() && !street.isBlank() && !houseNumber.isNullOrBlank() }
        // Requested each time the button ends up enabled while the tutorial flag is unset, which
        // includes every keystroke.
        if (requireView().next.isEnabled && showSecondaryTutorial) {
            showTutorial(requireView().next, getString(R.string.tutorial_check_address), BaseMainFragment.TutorialType.ADDRESS)
        }
    }

    /**
     * Rules: the name field is shown only for a logged-in user and is emptied otherwise. A saved
     * address hides and unchecks saveAddress. setAsDefault shows when a saved address is used or
     * saveAddress is checked. The fields are enabled only with no saved address.
     */
    private fun updateAddressFormConfiguration() {
        if (viewModel.isLoggedIn()) {
            requireView().addressName.apply { visibility = View.VISIBLE }
        } else {
            requireView().addressName.setTextString("")
            requireView().addressName.apply { visibility = View.GONE }
        }

        if (viewModel.usingSavedAddress != null) {
            requireView().saveAddress.apply {
                visibility = View.GONE
                isChecked = false
            }
        } else {
            requireView().saveAddress.apply { visibility = View.VISIBLE }
        }

        if (viewModel.usingSavedAddress == null && !requireView().saveAddress.isChecked) {
            requireView().setAsDefault.apply {
                visibility = View.GONE
                isChecked = false
            }
        } else {
            requireView().setAsDefault.apply { visibility = View.VISIBLE }
        }

        setAddressFieldsEnabled(viewModel.usingSavedAddress == null)
    }

    internal fun confirmAddress(forceSetAddress: Boolean) {
        // Returns quietly when the view is gone, because the requireView calls below would throw.
        view ?: return

        viewModel.notes = requireView().notes.getTextString()
        viewModel.saveNewAddress = requireView().saveAddress.isChecked

        // True only when a saved address is used and the checkbox differs from its isDefault; with
        // no saved address it is false.
        viewModel.defaultAddressChanged = viewModel.usingSavedAddress?.run {
            requireView().setAsDefault.isChecked != viewModel.usingSavedAddress?.isDefault
        } ?: false

        // Null for a newly typed address, so the id separates editing a saved entry from adding a
        // new one.
        val id = viewModel.usingSavedAddress?.id
        val name: String = requireView().addressName.getTextString()
        val city: String = requireView().city.getTextString()
        val street: String = requireView().street.getTextString()
        val houseNumber: String = requireView().houseNumber.getTextString()
        val apartNumber: String = requireView().apartNumber.getTextString()
        val defaultAddress: Boolean = requireView().setAsDefault.isChecked

        // The subscription lasts until the view is destroyed, not just stopped, so a confirm still
        // in flight survives onStop.
        viewModel.confirmAddress(id, name, city, street, houseNumber, apartNumber, defaultAddress, forceSetAddress)
            .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
            .subscribe(ConfirmAddressConsumer(this, forceSetAddress))
    }

    fun autoSelectSingleAddress(mode: AddressCorrectionFragment.Mode) {
        val proposedAddresses = viewModel.addressRepository.currentProposedAddresses
        // Keeps only proposals whose inDeliveryZone is true, so a null flag counts as not
        // matching. Only the first match is used.
        val outOfDeliveryAreaAddresses = proposedAddresses.filter { it.inDeliveryZone == true }.toMutableList()

        if (outOfDeliveryAreaAddresses.size > 0) {
            // FROM_PROFILE stores the address; the main screen and basket modes set it as the
            // delivery address instead.
            when (mode) {
                AddressCorrectionFragment.Mode.FROM_PROFILE -> {
                    submitNewAddress(outOfDeliveryAreaAddresses[0])
                }
                AddressCorrectionFragment.Mode.FROM_MAIN_SCREEN, AddressCorrectionFragment.Mode.FROM_BASKET -> {
                    setNewAddress(outOfDeliveryAreaAddresses[0], viewModel.isBasketEmpty())
                }
            }
        } else {
            showAddressOutSideDelivery()
        }
    }

    /**
     * Mutates the proposed address by copying name, default flag, apartment and id from
     * temporaryAddress, so the stored entry keeps the user's values.
     */
    private fun submitNewAddress(address: ApiAddress) {
        address.name = viewModel.addressRepository.temporaryAddress.name
        address.isDefault = viewModel.addressRepository.temporaryAddress.isDefault
        address.apartNumber = viewModel.addressRepository.temporaryAddress.apartNumber
        address.id = viewModel.addressRepository.temporaryAddress.id

        viewModel.submitAddress(address)
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                .subscribe { lce: Lce<out AddressRepository.ResponseState> ->
                    if (lce.isLoading) {
                        requireView().loadingLayout?.showLoading()
                    } else {
                        requireView().loadingLayout?.hideLoading()

                        // Only ADDRESS_EDITED or ADDRESS_ADDED navigate and return. Any other
                        // state, or missing data, falls through to the error message.
                        lce.data?.let {
                            when (it) {
                                AddressRepository.ResponseState.ADDRESS_EDITED, AddressRepository.ResponseState.ADDRESS_ADDED -> {
                                    navigation?.onAddressCorrectedSelected(mode ?: AddressCorrectionFragment.Mode.FROM_MAIN_SCREEN, false)
                                    return@subscribe
                                }
                                else -> {
                                }
                            }
                        }
                        showNetworkError(this, lce.requireError.string)
                    }
                }
    }

    internal fun setNewAddress(address: ApiAddress, forceSetAddress: Boolean) {
        // Both flags are captured before the stream starts, so later repository changes do not
        // affect this request.
        val saveAddressForLoggedUser = viewModel.sessionRepository.isLoggedIn() && viewModel.addressRepository.saveNewAddress
        val changeDefaultForLoggedUser = viewModel.sessionRepository.isLoggedIn() && viewModel.addressRepository.setDefaultAddressChanged

        address.id = viewModel.addressRepository.temporaryAddress.id
        address.name = viewModel.addressRepository.temporaryAddress.name
        address.isDefault = viewModel.addressRepository.temporaryAddress.isDefault
        address.apartNumber = viewModel.addressRepository.temporaryAddress.apartNumber


        // The chain runs on io and is wrapped into Lce by lce(). Results come back on the main
        // thread and stop at ON_STOP.
        viewModel.setNewAddress(address, forceSetAddress)
                .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Order matters: saving takes precedence over a default change. When a save is
                    // requested but the result is not SET, the result passes through unsaved. On
                    // SET the address is added; otherwise a default change updates it; anything
                    // else passes through.
                    when {
                        saveAddressForLoggedUser && it != AddressRepository.DeliveryAddressSet.SET -> {
                            Flowable.just(it)
                        }
                        saveAddressForLoggedUser -> {
                            viewModel.addNewAddress(address)
                                    .map(SetAddressSuccessMapper(it))
                                    .subscribeOn(Schedulers.io())
                        }
                        changeDefaultForLoggedUser -> {
                            viewModel.updateAddress(address)
                                    .map(SetAddressResponseMapper(it))
                                    .subscribeOn(Schedulers.io())
                        }
                        else -> Flowable.just<AddressRepository.DeliveryAddressSet>(it)
                    }
                }
                .lce()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SetNewAddressConsumer(this, forceSetAddress, address))
    }

    /**
     * Does nothing when the fragment has no context, so no dialog is built for a detached screen.
     */
    internal fun showAddressOutSideDelivery() {
        context?.let {
            ObservableDialogs
                    .dialogYesNoError(it, getString(R.string.no_transport), getString(R.string.no_transport_detail))
                    .bindToLifecycle(viewLifecycleOwner)
                    .subscribe(OutsideDeliveryConfirmConsumer(this))
        }
    }

    /**
     * usingSavedAddress is set first, so the final updateAddressFormConfiguration call sees it and
     * locks the fields.
     */
    private fun fillAddressAndLock(address: ApiAddress) {
        viewModel.usingSavedAddress = address
        requireView().addressName.setTextString(address.name ?: "")
        requireView().street.setTextString(address.street ?: "")
        requireView().city.setTextString(address.city ?: "")
        requireView().houseNumber.setTextString(address.houseNumber ?: "")
        requireView().apartNumber.setTextString(address.apartNumber ?: "")
        requireView().setAsDefault.isChecked = address.isDefault
        hideKeyboard()
        updateAddressFormConfiguration()
    }

    private fun clearAddressForm() {
        // Reset before the view check, so the selection is dropped even when the early return is
        // taken.
        viewModel.usingSavedAddress = null
        if (requireView().addressName == null) {
            return
        }
        requireView().addressName.setTextString("")
        requireView().street.setTextString("")
        requireView().city.setTextString("")
        requireView().houseNumber.setTextString("")
        requireView().apartNumber.setTextString("")
        requireView().saveAddress.isChecked = false
        requireView().setAsDefault.isChecked = false
        updateAddressFormConfiguration()
    }

    /**
     * Only a yes answer unlocks the form and moves focus to the field that was touched; a no
     * answer leaves the saved address locked.
     */
    private fun showChangeAddressWarning(v: View) {
        ObservableDialogs.dialogYesNo(context!!, "", getString(R.string.change_delivery_address)).subscribe {
            if (it) {
                viewModel.usingSavedAddress = null
                requireView().addressName.setTextString("")
                updateAddressFormConfiguration()
                v.requestFocus()
            }
        }
    }

    private fun setAddressFieldsEnabled(isEnabled: Boolean) {
        if (!isEnabled) {
            // Moves focus to focusSteal so that no locked field keeps focus or the keyboard.
            requireView().focusSteal.requestFocus()
        }
        requireView().addressName.isFocusable = isEnabled
        requireView().addressName.isFocusableInTouchMode = isEnabled

        // While a saved address is locked in, touching a field asks whether to drop it
        val touchListener = if (!isEnabled) View.OnTouchListener { v, event ->
            Timber.d("action = ${event.action}")

            // The dialog opens only on ACTION_UP, so one tap gives one dialog. Returning true for
            // every event stops the field from taking input.
            if (event.action == MotionEvent.ACTION_UP) {
                showChangeAddressWarning(v)
            }
            true
        } else null

        // Passing null removes the listener again once the fields are enabled.
        requireView().street.setOnTouchListener(touchListener)
        requireView().city.setOnTouchListener(touchListener)
        requireView().houseNumber.setOnTouchListener(touchListener)
        requireView().apartNumber.setOnTouchListener(touchListener)
    }

    internal fun showHouseNumberIncorrect() {
        context?.let {
            ObservableDialogs
                    .dialogOk(it, "", getString(R.string.incorrect_house_number))
                    .bindToLifecycle(viewLifecycleOwner)
                    .subscribe(HouseNumberIncorrectConsumer)
        }
    }

    internal fun showAddressIncorrect() {
        context?.let {
            ObservableDialogs
                    .dialogOk(it, getString(R.string.no_transport), getString(R.string.bad_address))
                    .bindToLifecycle(viewLifecycleOwner)
                    .subscribe(ShowAddressIncorrectResultConsumer)
        }
    }

    /**
     * Argument keys that the lazyArg properties above read.
     */
    companion object {
        const val ARG_MODE = "ARG_MODE"
        const val ARG_DIM_BACKGROUND = "ARG_DIM_BACKGROUND"
        const val ARG_INSERT_DEFAULT = "ARG_INSERT_DEFAULT"
        const val ARG_FILL_CITY = "ARG_FILL_CITY"
        const val ARG_FILL_STREET = "ARG_FILL_STREET"
        const val ARG_FILL_HOUSE_NR = "ARG_FILL_HOUSE_NR"
        const val TAG = "DeliveryAddressFragment"
    }

    /**
     * ArrayAdapter shows toString, so each dropdown row is the address name, or an empty row when
     * the name is null.
     */
    data class ApiAddressItem(val address: ApiAddress) {
        override fun toString(): String = address.name ?: ""
    }
}
