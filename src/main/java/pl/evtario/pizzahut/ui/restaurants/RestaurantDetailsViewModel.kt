/*
 * Connects the UI to the address and restaurant repositories. It fetches one restaurant for both
 * delivery types, selects it for ordering, and helps decide whether a switch needs the basket
 * cleared. Basket state comes from restaurantRepository, and the restaurant choice and addresses
 * come from addressRepository. Returned Flowables are wrapped by lce() and run only when
 * subscribed.
 */
package pl.evtario.pizzahut.ui.restaurants

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Flowable
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.Restaurant
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository

class RestaurantDetailsViewModel(
    app: Application,
    val addressRepository: AddressRepository,
    val restaurantRepository: RestaurantRepository
) : AndroidViewModel(app) {

    /**
     * A null basket holder, basket or line list each count as empty, so this returns true until a
     * basket with lines exists.
     */
    fun isBasketEmpty(): Boolean {
        val orderBasketSubmit = restaurantRepository.orderBasket.value
        return orderBasketSubmit?.basket?.basketLines?.isEmpty() ?: true
    }

    fun setRestaurant(
        id: Int,
        deliveryType: DeliveryType
    ): Flowable<Lce<Unit>> {
        return addressRepository
            .setRestaurant(id, deliveryType)
            .lce()
    }

    fun startNewOrder() {
        restaurantRepository.clearBasket()
    }

    /**
     * Emptiness is computed at call time, so the decision reflects the basket's current contents.
     */
    fun shouldShowBasketClearDialog(restaurantId: Int, deliveryType: DeliveryType): Boolean {
        return addressRepository.shouldShowBasketClearDialog(
            restaurantId,
            deliveryType,
            isBasketEmpty()
        )
    }

    fun isSameRestaurant(restaurantId: Int, deliveryType: DeliveryType): Boolean {
        return addressRepository.isSameRestaurant(restaurantId, deliveryType)
    }

    fun clearCachedMenu() {
        restaurantRepository.clearCachedMenu()
    }

    fun getRestaurantDetailForDeliveryAndTakeaway(restaurantId: Int): Flowable<Lce<RestaurantCombine>> {

        // The delivery lookup runs first, and each delivery result starts a takeaway lookup for
        // the same id. The two results are then combined. An error in either lookup reaches lce()
        // instead of a combined value.
        return addressRepository.getRestaurantById(restaurantId, DeliveryType.DELIVERY)
            .flatMap { restaurantForDelivery: Restaurant ->
                addressRepository.getRestaurantById(restaurantId, DeliveryType.TAKEAWAY)
                    .map { RestaurantCombine(restaurantForDelivery, it) }
            }.lce()
    }

    fun setCurrentAdress(temporaryAddress: ApiAddress) {
        addressRepository.currentAddress = temporaryAddress
    }

    fun saveLastAddress(address: ApiAddress, deliveryType: DeliveryType) {
        addressRepository.saveLastAddress(address, deliveryType)
    }
}
