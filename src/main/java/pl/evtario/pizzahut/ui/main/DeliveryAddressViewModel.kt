/*
 * Connects the delivery address screen to the address, restaurant and session repositories. The
 * form's notes and its save-new and default-changed flags are held in AddressRepository and
 * exposed here as pass-through properties, so this view model keeps no copy of them. getAddresses
 * loads the user's addresses and keeps the list, which confirmAddress uses to check names.
 * confirmAddress then either sets a locked saved address or asks the server to check a typed one,
 * and submitAddress adds or updates an address. The Lce streams run on the io scheduler and
 * deliver on the main thread.
 */
package pl.evtario.pizzahut.ui.main

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.AddressesResponse
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.SuccessResponse
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository

/**
 * Backs the delivery address form: checks the typed address against the server, or sets a saved
 * address picked from the list directly.
 */
class DeliveryAddressViewModel(
    private val userProfileRepository: UserProfileRepository,
    val addressRepository: AddressRepository,
    val restaurantRepository: RestaurantRepository,
    val sessionRepository: SessionRepository
) : ViewModel() {

    /**
     * The saved address the form is locked to, or null while the user types a new one.
     */
    var usingSavedAddress: ApiAddress? = null

    /**
     * Reads and writes go straight to the repository, so every reader of currentNotes sees what
     * the form holds.
     */
    var notes: String
        get() = addressRepository.currentNotes
        set(value) {
            addressRepository.currentNotes = value
        }

    /**
     * While this is true for a logged-in user, confirmAddress demands a non-blank, unique name.
     */
    var saveNewAddress: Boolean
        get() = addressRepository.saveNewAddress
        set(value) {
            addressRepository.saveNewAddress = value
        }

    var defaultAddressChanged: Boolean
        get() = addressRepository.setDefaultAddressChanged
        set(value) {
            addressRepository.setDefaultAddressChanged = value
        }

    val isWaitingTimeTooLong: Boolean get() = addressRepository.isWaitingTimeTooLong()

    // The user's saved addresses from the last load, used to keep address names unique.
    private var savedAddresses: List<ApiAddress> = listOf()

    /**
     * Logged in here means logged in by mail; a login whose e-mail is not yet known counts as a
     * guest.
     */
    fun isLoggedIn() = sessionRepository.isLoggedInByMail()

    /**
     * True when there is no basket value, basket or line list at all, not only when the list is
     * empty.
     */
    fun isBasketEmpty(): Boolean = restaurantRepository.orderBasket.value?.basket?.basketLines?.isEmpty() ?: true

    fun addressesRequest(query: String): Flowable<AddressesResponse> = addressRepository.getStreets(query)

    fun getCities(): Flowable<List<String>> = addressRepository.getCities().map { it.cities }

    /**
     * A guest has no saved addresses, so it gets a single NOT_LOGGED_IN error with no request.
     */
    fun getAddresses(): Flowable<Lce<List<ApiAddress>>> {
        // Returns before any request is made.
        if (!isLoggedIn()) {
            return Flowable.just(Lce.error(ErrorType.NOT_LOGGED_IN))
        }
        // doOnNext stores each list before it is wrapped, so the name check uses the latest load;
        // before the first load the list is empty and every name passes.
        return userProfileRepository.getUserAddresses()
                .doOnNext { savedAddresses = it }
                .lce()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A locked saved address already has its location, so it is set as the delivery address at
     * once; a typed address is first checked by the server, which proposes one or more matching
     * addresses.
     */
    fun confirmAddress(id: Int?, name: String, city: String, street: String, houseNumber: String, apartNumber: String,
                       defaultAddress: Boolean, forceSetAddress: Boolean): Flowable<Lce<MainScreenViewModel.State>> {
        // Names are checked only when the address is going to be saved, which needs a logged-in
        // user.
        if (isLoggedIn() && saveNewAddress) {
            if (name.isBlank()) {
                return Flowable.just(Lce.data(MainScreenViewModel.State.ADDRESS_NAME_EMPTY))
            }
            // Skipping the same id lets an address keep its own name: renaming address 5 to "Home"
            // fails only when another address already has that name.
            if (savedAddresses.any { it.name == name && it.id != id }) {
                return Flowable.just(Lce.data(MainScreenViewModel.State.ADDRESS_NAME_NOT_UNIQUE))
            }
        }
        // Stored before a path is chosen, also when a locked saved address is used.
        addressRepository.temporaryAddress = ApiAddress(id = id, name = name, city = city, street = street,
                houseNumber = houseNumber, apartNumber = apartNumber, isDefault = defaultAddress)

        val savedAddress = usingSavedAddress
        // A locked address maps the repository's result to screen states: ANOTHER_RESTAURANT opens
        // the clear-basket dialog, and any other unlisted result becomes UNKNOWN_ERROR. On the
        // check path valueOf throws for a name that State lacks, so both enums must keep the same
        // names.
        val state = if (savedAddress != null) {
            addressRepository.setDeliveryAddress(savedAddress, forceSetAddress).map {
                when (it) {
                    AddressRepository.DeliveryAddressSet.SET -> MainScreenViewModel.State.ADDRESS_SET
                    AddressRepository.DeliveryAddressSet.OUTSIDE_DELIVERY -> MainScreenViewModel.State.ADDRESS_OUTSIDE_DELIVERY_ZONE
                    AddressRepository.DeliveryAddressSet.ANOTHER_RESTAURANT -> MainScreenViewModel.State.CLEAR_BASKET_DIALOG
                    else -> MainScreenViewModel.State.UNKNOWN_ERROR
                }
            }
        } else {
            // the check's states have the same names in both enums
            addressRepository.checkAddress(city, street, houseNumber).map { MainScreenViewModel.State.valueOf(it.name) }
        }
        return state.lce().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun submitAddress(address: ApiAddress): Flowable<Lce<AddressRepository.ResponseState>> {
        // A non-null id marks an address that already exists, so it is updated instead of added.
        return if (address.id != null) {
            updateAddress(address).lce().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } else {
            // Goes through addNewAddress, so the analytics value is recorded here too.
            addNewAddress(address)
                    .map { if (it.isSuccess) AddressRepository.ResponseState.ADDRESS_ADDED else AddressRepository.ResponseState.ADDRESS_NOT_ADDED }
                    .lce().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun addNewAddress(address: ApiAddress): Flowable<SuccessResponse> {
        // Recorded before the request, so it is set even when adding fails.
        QuamerioWrapper.userEditCustomValue("user_saved_address", true)
        return addressRepository.addNewAddress(address)
    }

    fun updateAddress(address: ApiAddress): Flowable<AddressRepository.ResponseState> = addressRepository.updateAddress(address)

    /**
     * Unlike confirmAddress, this returns the repository's raw result, with no Lce wrapping and no
     * schedulers.
     */
    fun setNewAddress(item: ApiAddress, forceSetAddress: Boolean): Flowable<AddressRepository.DeliveryAddressSet> {
        return addressRepository.setDeliveryAddress(item, forceSetAddress)
    }

    fun startNewOrder() = restaurantRepository.clearBasket()
}
