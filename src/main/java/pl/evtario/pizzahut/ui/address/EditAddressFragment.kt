/*
 * Lets the user edit a delivery address and confirm it through the view model, then reacts to the
 * state that comes back. onCreate hands the view model the deepCopy of the argument address, and
 * setupViews wires the fields, street suggestions and buttons before it fills the fields from the
 * argument. confirmAddress reads every field and the address id stored as a view tag, then maps
 * each loading, error or data state to a loader, a field error, a dialog, navigation or going
 * back. A SINGLE_ADDRESS result leads to submitNewAddress, which sends the first in-zone proposal
 * together with the user's own name, default flag, apartment number and id.
 */
package pl.evtario.pizzahut.ui.address

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.fragment_edit_address.view.*
import org.koin.android.ext.android.inject
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.LceFieldsException
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.address.adapter.StreetAutoCompleteAdapter
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.deepCopy
import pl.evtario.pizzahut.util.getTextString
import pl.evtario.pizzahut.util.setTextString
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.unknownError
import timber.log.Timber

class EditAddressFragment : BaseMainFragment() {
    override val screenNameResId: Int = R.string.screen_address_edit
    override val viewLayoutId: Int = R.layout.fragment_edit_address
    private val viewModel: EditAddressViewModel by inject()

    /**
     * Resolved lazily on first access and null when there are no arguments or no ARG_ADDRESS
     * entry; a stored value of another type makes the cast throw.
     */
    private val argAddress: ApiAddress? by lazy { arguments?.get(ARG_ADDRESS) as ApiAddress? }

    /**
     * Assigned in setupViews before any text watcher is attached, because afterTextChanged writes
     * its city on every edit.
     */
    private lateinit var streetAdapter: StreetAutoCompleteAdapter

    companion object {
        const val TAG = "EditAddressFragment"
        const val ARG_ADDRESS = "ARG_ADDRESS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the view exists, so the view model holds the edited address before any field
        // or request can use it.
        viewModel.editedAddress = argAddress.deepCopy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(savedInstanceState)
    }

    private fun setupViews(savedInstanceState: Bundle?) {
        // One watcher is shared by four fields, so an edit in any of them refreshes the street
        // suggestion city and re-evaluates the next button.
        val addressTextWatchers = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // street suggestions are narrowed to the currently entered city
                streetAdapter.city = view!!.city.text.toString()
                updateNextEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        // The adapter gets the view model's addressesRequest as a function reference, not a ready
        // list.
        streetAdapter = StreetAutoCompleteAdapter(
            requireContext(),
                android.R.layout.simple_dropdown_item_1line,
            viewModel::addressesRequest
        )

        getView()!!.street.setAdapter(streetAdapter)

        // The watchers are attached before initEditFieldValues fills the fields, so filling them
        // also runs updateNextEnabled once per field.
        getView()!!.city.addTextChangedListener(addressTextWatchers)
        getView()!!.street.addTextChangedListener(addressTextWatchers)
        getView()!!.houseNumber.addTextChangedListener(addressTextWatchers)
        getView()!!.name.addTextChangedListener(addressTextWatchers)

        // Choosing a city from its dropdown moves focus on to the street field.
        getView()!!.city.setOnItemClickListener { _, _, _, _ -> getView()!!.street.requestFocus() }

        getView()!!.cancel.setOnClickListener {
            goBack()
        }
        getView()!!.next.setOnClickListener {
            hideKeyboard()
            confirmAddress()
        }

        // The address id rides on the name field as a tag so confirmAddress can read it back; it
        // is set on every view creation, including after a restore.
        getView()!!.name.setTag(R.id.tag_address_id, argAddress?.id)
        // Filling only on first creation keeps values restored from saved state instead of
        // overwriting them with the argument's.
        if(savedInstanceState == null) {
            initEditFieldValues()
        }
    }

    private fun initEditFieldValues() {
        getView()!!.name.setTag(R.id.tag_address_id, argAddress?.id)
        // Missing values become empty strings and an unchecked default box; with no argument
        // address every field starts blank and the id tag is null.
        getView()!!.name.setTextString(argAddress?.name ?: "")
        getView()!!.street.setTextString(argAddress?.street ?: "")
        getView()!!.houseNumber.setTextString(argAddress?.houseNumber?: "")
        getView()!!.apartNumber.setTextString(argAddress?.apartNumber?: "")
        getView()!!.city.setTextString(argAddress?.city ?: "")
        getView()!!.setAsDefault.isChecked = argAddress?.isDefault ?: false
    }

    private fun confirmAddress() {

        // Null here means there is no existing address id, which is the case when no argument
        // address was given.
        val addressId: Int? = getView()!!.name.getTag(R.id.tag_address_id) as Int?
        val name = getView()!!.name.getTextString()
        val street = getView()!!.street.getTextString()
        val houseNumber = getView()!!.houseNumber.getTextString()
        val apartNumber = getView()!!.apartNumber.getTextString()
        val city = getView()!!.city.getTextString()
        val setAsDefault = getView()!!.setAsDefault.isChecked

        // The subscription ends at the view lifecycle's ON_DESTROY, so responses stop once the
        // view is torn down.
        viewModel
            .confirmAddress(addressId, name, street, houseNumber, apartNumber, city, setAsDefault)
            .bindUntilEvent(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
            .subscribe { lce ->
                Timber.d("confirmAddress response $lce")
                // Loading is checked first, then error; any remaining state is treated as data.
                when {
                    lce.isLoading -> {
                        getView()?.loadingLayout?.showLoading()
                    }
                    lce.isError -> {
                        getView()?.loadingLayout?.hideLoading()
                        val requireError = lce.requireError
                        when {
                            // Server field errors go onto the matching fields only when the list
                            // has entries; any other error shows its string in a generic network
                            // error.
                            requireError is LceFieldsException && requireError.fieldErrors.isNotEmpty() -> {
                                setErrorsOnFields(requireError)
                            }
                            else -> showNetworkError(requireError.string)
                        }
                    }
                    else -> {
                        getView()!!.loadingLayout.hideLoading()
                        when(lce.data) {
                            AddressRepository.ResponseState.ADDRESS_OUTSIDE_DELIVERY_ZONE -> {
                                showAddressOutSideDelivery()
                            }
                            AddressRepository.ResponseState.HOUSE_NUMBER_INCORRECT -> {
                                showHouseNumberIncorrect()
                            }
                            AddressRepository.ResponseState.ADDRESS_INCORRECT -> {
                                showAddressIncorrect()
                            }
                            // Several matching addresses: the user picks one on the correction
                            // screen in profile mode.
                            AddressRepository.ResponseState.CHOOSE_ADDRESS -> {
                                navigation?.showAddressCorrectionFragment(AddressCorrectionFragment.Mode.FROM_PROFILE)
                            }
                            AddressRepository.ResponseState.SINGLE_ADDRESS -> {
                                autoSelectSingleAddress(AddressCorrectionFragment.Mode.FROM_PROFILE)
                            }
                            // ADDRESS_EDITED, SET_AS_DEFAULT and NOTHING_CHANGED all end the same
                            // way, by returning to the previous screen.
                            AddressRepository.ResponseState.ADDRESS_EDITED -> {
                                goBack()
                            }
                            AddressRepository.ResponseState.SET_AS_DEFAULT -> {
                                goBack()
                            }
                            AddressRepository.ResponseState.NOTHING_CHANGED -> {
                                goBack()
                            }
                            else -> {
                                // Any other state, including null data, is reported as a generic
                                // network error.
                                showNetworkError()
                            }
                        }
                    }
                }
            }
    }

    override fun onStart() {
        super.onStart()
        // Subscribed again on each start and ended at ON_STOP; each emitted list replaces the city
        // adapter with a new dropdown adapter.
        viewModel.cities
            .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
            .subscribe {
                getView()!!
                    .city
                    .setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, it))
            }
    }

    private fun goBack() {
        hideKeyboard()
        navigation?.goBack()
    }

    /**
     * Apartment number is optional. Example: name "Home", city and street filled but house number
     * empty gives a disabled button.
     */
    private fun updateNextEnabled() {
        getView()!!.next.isEnabled =
            getView()!!.city.text.isNotEmpty()
                    && getView()!!.street.text.isNotEmpty()
                    && !getView()!!.houseNumber.text.isNullOrEmpty()
        && !getView()!!.name.text.isNullOrEmpty()
    }

    private fun setErrorsOnFields(fieldsException: LceFieldsException) {
        // Only the first recognised field in list order takes focus; every recognised field still
        // gets its error. Example: errors for street then houseNumber mark both and focus street.
        var focusSet = false
        fieldsException.fieldErrors.forEach { apiFieldError ->
            var used = false
            when (apiFieldError.field) {
                "houseNumber" -> {
                    getView()!!.houseNumber.setError(apiFieldError.message)
                    if (!focusSet) {
                        getView()!!.houseNumber.requestFocus()
                    }
                    focusSet = true
                    used = true
                }
                "apartNumber" -> {
                    getView()!!.apartNumber.setError(apiFieldError.message)
                    if (!focusSet) {
                        getView()!!.apartNumber.requestFocus()
                    }
                    focusSet = true
                    used = true
                }
                "city" -> {
                    getView()!!.city.setError(apiFieldError.message)
                    if (!focusSet) {
                        getView()!!.city.requestFocus()
                    }
                    focusSet = true
                    used = true
                }
                "street" -> {
                    getView()!!.street.setError(apiFieldError.message)
                    if (!focusSet) {
                        getView()!!.street.requestFocus()
                    }
                    focusSet = true
                    used = true
                }
                "name" -> {
                    getView()!!.name.setError(apiFieldError.message)
                    if (!focusSet) {
                        getView()!!.name.requestFocus()
                    }
                    focusSet = true
                    used = true
                }
            }

            // A field name not handled above is shown as a general error, using unknownError()
            // when the message is null.
            if (!used) {
                showNetworkError(apiFieldError.message ?: unknownError())
            }
        }
    }

    private fun showHouseNumberIncorrect() {
        showNetworkError(getString(R.string.incorrect_house_number))
    }

    private fun showAddressIncorrect() {
        // Without an attached context nothing is shown; the dialog's result is only logged.
        context?.let {
            ObservableDialogs.dialogOkError(
                it,
                getString(R.string.no_transport),
                getString(R.string.bad_address)
            )
                .bindToLifecycle(viewLifecycleOwner)
                .subscribe { r -> Timber.d("result $r") }
        }
    }

    fun autoSelectSingleAddress(
        mode: AddressCorrectionFragment.Mode
    ) {
        // Proposals whose inDeliveryZone is false or null are dropped; the first remaining one is
        // submitted, and an empty result shows the out-of-zone dialog.
        val addresses =
            viewModel.addressRepository.currentProposedAddresses
                .filter { it.inDeliveryZone == true }
        if(addresses.size > 0) {
            submitNewAddress(addresses[0])
        }
        else {
            showAddressOutSideDelivery()
        }
    }

    private fun submitNewAddress(apiAddress: ApiAddress) {
        // The proposal's name, default flag, apartment number and id are replaced by those of
        // temporaryAddress, so the submitted address carries the user's entries and that record's
        // id.
        apiAddress.name = viewModel.addressRepository.temporaryAddress.name
        apiAddress.isDefault = viewModel.addressRepository.temporaryAddress.isDefault
        apiAddress.apartNumber = viewModel.addressRepository.temporaryAddress.apartNumber
        apiAddress.id = viewModel.addressRepository.temporaryAddress.id

        // Bound to the fragment's ON_STOP rather than to the view lifecycle.
        viewModel
            .submitAddress(apiAddress)
            .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
            .subscribe { lce ->
                when {
                    lce.isLoading -> getView()?.loadingLayout?.showLoading()
                    else -> {
                        getView()?.loadingLayout?.hideLoading()
                        // ADDRESS_ADDED, ADDRESS_EDITED and SET_AS_DEFAULT count as success; any
                        // other non-loading state reads the error through requireError.
                        when (lce.data) {
                            AddressRepository.ResponseState.ADDRESS_ADDED,
                            AddressRepository.ResponseState.ADDRESS_EDITED,
                            AddressRepository.ResponseState.SET_AS_DEFAULT -> {
                                navigation?.onAddressCorrectedSelected(AddressCorrectionFragment.Mode.FROM_PROFILE, false)
                            }
                            else -> showNetworkError(lce.requireError.string)
                        }
                    }
                }
            }
    }

    /**
     * Same guard as showAddressIncorrect, but it shows dialogOk with the delivery-zone detail text
     * instead of dialogOkError.
     */
    private fun showAddressOutSideDelivery() {
        context?.let {
            ObservableDialogs.dialogOk(
                it,
                getString(R.string.no_transport),
                getString(R.string.no_transport_detail)
            )
                .bindToLifecycle(viewLifecycleOwner)
                .subscribe { r -> Timber.d("result $r") }
        }
    }
}
