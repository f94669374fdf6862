/*
 * A thin view model that passes two calls to repositories: it reads upsell ids for the product
 * popup and stores the chosen address in the address repository.
 */
package pl.evtario.pizzahut.ui

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.UpsellType
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository

class MainActivityViewModel(val restaurantRepository: RestaurantRepository, val addressRepository: AddressRepository) : ViewModel() {
    fun getValidUpsellIds(): Flowable<List<Int>> {
        // The upsell type is always PRODUCT_POPUP, and the repository's stream is returned
        // unchanged.
        return restaurantRepository.getValidUpsellIds(UpsellType.PRODUCT_POPUP)
    }

    fun setCurrentAddress(address: ApiAddress) {
        addressRepository.currentAddress = address
    }
}
