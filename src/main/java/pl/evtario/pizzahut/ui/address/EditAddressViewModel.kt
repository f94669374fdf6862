/*
 * Sends the address form's input down one of three paths: nothing changed, a direct update of the
 * edited address, or a server check of a new location. Each path yields a Flowable of
 * ResponseState wrapped as Lce, with the work on the io scheduler and the results observed on the
 * main thread. confirmAddress first stores the typed data as the repository's temporaryAddress and
 * only then picks a path.
 */
package pl.evtario.pizzahut.ui.address

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.api.AddressesResponse
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.UserProfileRepository

/**
 * Backs the profile's address editor: a changed location is checked by the server first, while a
 * change of name, apartment number or default flag alone is saved at once.
 */
class EditAddressViewModel(
    private val userProfileRepository: UserProfileRepository,
    val addressRepository: AddressRepository
) : ViewModel() {

    /**
     * The address being edited, or null when a new one is entered.
     */
    var editedAddress: ApiAddress? = null

    /**
     * Unwraps the city names from the repository's response.
     */
    val cities: Flowable<List<String>> get() = addressRepository.getCities().map { it.cities }

    fun addressesRequest(query: String): Flowable<AddressesResponse> = addressRepository.getStreets(query)

    fun confirmAddress(addressId: Int?, name: String, street: String, houseNumber: String, apartNumber: String,
                       city: String, setAsDefault: Boolean): Flowable<Lce<AddressRepository.ResponseState>> {
        // Set on every confirm, even when nothing changed, so the repository always holds the
        // latest input.
        addressRepository.temporaryAddress = ApiAddress(id = addressId, name = name, city = city, street = street,
                houseNumber = houseNumber, apartNumber = apartNumber, isDefault = setAsDefault)

        // Copied to a local val so the smart cast holds even though the property is a var.
        val edited = editedAddress
        // The same city, street and house number mean the location is unchanged and needs no
        // server check.
        val state = if (edited != null && edited.city == city && edited.street == street && edited.houseNumber == houseNumber) {
            // A null apartment number counts as empty, so an empty field on an address without one
            // is no change.
            if (edited.name == name && (edited.apartNumber ?: "") == apartNumber && edited.isDefault == setAsDefault) {
                Flowable.just(AddressRepository.ResponseState.NOTHING_CHANGED)
            } else {
                // copy keeps the id and the location, so the update goes to the existing address.
                addressRepository.updateAddress(edited.copy(name = name, apartNumber = apartNumber, isDefault = setAsDefault))
            }
        } else {
            // Also taken for a new address, because editedAddress is null then.
            addressRepository.checkAddress(city, street, houseNumber)
        }
        // The request runs on the io scheduler and its states arrive on the main thread.
        return state.lce().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun submitAddress(address: ApiAddress): Flowable<Lce<AddressRepository.ResponseState>> {
        // A non-null id marks an address that already exists, so it is updated instead of added.
        val state = if (address.id != null) {
            addressRepository.updateAddress(address)
        } else {
            // Adding returns only a success flag, so it is mapped to ADDRESS_ADDED or
            // ADDRESS_NOT_ADDED; updateAddress already yields a ResponseState.
            addressRepository.addNewAddress(address)
                    .map { if (it.isSuccess) AddressRepository.ResponseState.ADDRESS_ADDED else AddressRepository.ResponseState.ADDRESS_NOT_ADDED }
        }
        return state.lce().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
