/*
 * Submits an address from the correction screen and exposes basket, menu and delivery-address
 * actions on the injected repositories. submitAddress picks the route: an address with an id goes
 * through updateAddress, and one without goes through addNewAddress. Both results are passed
 * through lce(), run on the io scheduler and observed on the Android main thread. After an edit,
 * the user's address list is reloaded through userProfileRepository.
 */
package pl.evtario.pizzahut.ui.address

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.SuccessResponse
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository

class AddressCorrectionViewModel(
    private val userProfileRepository: UserProfileRepository,
    val addressRepository: AddressRepository,
    val restaurantRepository: RestaurantRepository,
    val sessionRepository: SessionRepository
): ViewModel() {

    /**
     * Returns true when orderBasket has no value, its basket or lines are null, or the line list
     * is empty.
     */
    fun isBasketEmpty(): Boolean = restaurantRepository.orderBasket.value?.basket?.basketLines?.isEmpty() ?: true

    fun submitAddress(address: ApiAddress): Flowable<Lce<AddressRepository.ResponseState>> {
        // The add branch maps SuccessResponse.isSuccess to ADDRESS_ADDED or ADDRESS_NOT_ADDED, so
        // both branches emit a ResponseState.
        if (address.id != null) {
            return updateAddress(address).lce().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        } else
            return addNewAddress(address)
                .map { if (it.isSuccess) AddressRepository.ResponseState.ADDRESS_ADDED else AddressRepository.ResponseState.ADDRESS_NOT_ADDED }
                .lce().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun addNewAddress(address: ApiAddress): Flowable<SuccessResponse> {
        // This analytics flag is set when the Flowable is built, before any subscription and
        // whatever the request result.
        QuamerioWrapper.userEditCustomValue("user_saved_address", true)
        return addressRepository.addNewAddress(address)
    }

    fun updateAddress(address: ApiAddress): Flowable<AddressRepository.ResponseState> {
        return addressRepository.updateAddress(address).doOnNext {
            // Only these two states trigger getUserAddresses; its return value is not used here.
            if (it == AddressRepository.ResponseState.ADDRESS_EDITED || it == AddressRepository.ResponseState.SET_AS_DEFAULT) {
                userProfileRepository.getUserAddresses()
            }
        }
    }

    fun startNewOrder() = restaurantRepository.clearBasket()

    fun setNewAddress(item: ApiAddress, forceSetAddress: Boolean): Flowable<AddressRepository.DeliveryAddressSet> {
        return addressRepository.setDeliveryAddress(item, forceSetAddress)
    }

    fun clearCachedMenu() = restaurantRepository.clearCachedMenu()

    fun isWaitingTimeTooLong() : Boolean = addressRepository.isWaitingTimeTooLong()
}
