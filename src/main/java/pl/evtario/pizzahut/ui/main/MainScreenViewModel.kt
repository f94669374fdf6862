/*
 * Backs the main screen by passing calls on to the address, restaurant, session and order
 * repositories and reshaping their results for the UI, wrapping several Rx streams with lce().
 * Most state lives in those repositories. The one local piece, lastOrder, is filled by
 * getLastOrder and read by reorder and shouldShowClearBasketDialog, so those two do nothing useful
 * until a lookup has succeeded; clearLastOrder resets it. startNewFakeOrder writes a fixed address
 * and restaurant into the address repository and empties the basket.
 */
package pl.evtario.pizzahut.ui.main

import android.app.Application
import android.location.Location

import androidx.lifecycle.AndroidViewModel

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.util.Calendar

import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.OrderDetailsResponse
import pl.evtario.pizzahut.api.Restaurant
import pl.evtario.pizzahut.api.RestaurantOpenHours
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository

import timber.log.Timber

class MainScreenViewModel(
    app: Application,
    private val addressRepository: AddressRepository,
    private val restaurantRepository: RestaurantRepository,
    private val sessionRepository: SessionRepository,
    private val orderRepository: OrderRepository
) : AndroidViewModel(app) {

    // Cached result of the last non dine-in order lookup
    private var lastOrder: OrderDetailsResponse? = null

    /**
     * Emits the count of basket lines, not the summed quantities, each time the basket stream
     * emits.
     */
    fun basketProductsCounterObservable(): Observable<Int> {
        return restaurantRepository.orderBasket.map {
            it.basket.basketLines.size
        }
    }

    fun isSameRestaurant(restaurantId: Int, deliveryType: DeliveryType) = addressRepository.isSameRestaurant(restaurantId, deliveryType)


    /**
     * Adds isBasketEmpty() to the repository's decision, and reads the basket at the moment of the
     * call.
     */
    fun shouldShowBasketClearDialog(restaurantId: Int, deliveryType: DeliveryType) = addressRepository.shouldShowBasketClearDialog(restaurantId, deliveryType, isBasketEmpty())

    fun setRestaurant(id: Int, deliveryType: DeliveryType) = addressRepository.setRestaurant(id, deliveryType).lce()

    fun fetchRestaurantList() = addressRepository.getRestaurants()

    /**
     * For a logged-in user with a current restaurant, looks the restaurant up once per delivery
     * type and pairs the two prepare times. Otherwise both times come from the default
     * restaurant's channels. A failed lookup or a missing channel yields 0 for that value, so the
     * stream emits instead of erroring.
     */
    fun getDeliveryTimes(): Flowable<DeliveryTimes> {
        val currentRestaurant = addressRepository.currentRestaurant
        if (currentRestaurant != null && sessionRepository.isLoggedIn()) {
            val deliveryTimeFlowable = addressRepository.getRestaurantById(currentRestaurant.id, DeliveryType.DELIVERY).map {
                it.prepareMealTime
            }.onErrorReturnItem(0)
            val takeawayTimeFlowable = addressRepository.getRestaurantById(currentRestaurant.id, DeliveryType.TAKEAWAY).map {
                it.prepareMealTime
            }.onErrorReturnItem(0)

            // zip pairs emissions by index, so it emits only as many items as the shorter source
            // does.
            return Flowable.zip(deliveryTimeFlowable, takeawayTimeFlowable, BiFunction { deliveryTime: Int, takeawayTime: Int ->
                return@BiFunction DeliveryTimes(deliveryTime, takeawayTime)
            })
        } else {
            return restaurantRepository.getDefaultRestaurantDetails().map { details ->
                return@map DeliveryTimes(
                    details.channels[DeliveryType.DELIVERY]?.prepareMealTime ?: 0,
                    details.channels[DeliveryType.TAKEAWAY]?.prepareMealTime ?: 0
                )
            }.onErrorReturnItem(DeliveryTimes(0, 0))
        }
    }

    fun clearCurrentAddress() {
        // Resets to an empty ApiAddress rather than null, so readers of currentAddress never see
        // null from here.
        addressRepository.currentAddress = ApiAddress()
    }

    /**
     * Returns the cached order if there is one. Otherwise, when logged in, it fetches and caches
     * the order. Without a login it emits a single NOT_LOGGED_IN error item instead of failing the
     * stream.
     */
    fun getLastOrder(): Flowable<Lce<OrderDetailsResponse>> {
        val lo = lastOrder
        if (lo != null) {
            return Flowable.just(lo).lce()
        } else if (isLoggedIn()) {
            return orderRepository
                .getLastNotDineInOrder()
                .map {
                    // Caching here is what lets reorder and shouldShowClearBasketDialog act on the
                    // fetched order later.
                    lastOrder = it
                    it
                }
                .lce()
        } else {
            return Flowable.just(Lce.error(ErrorType.NOT_LOGGED_IN))
        }
    }

    /**
     * Returns false until getLastOrder has cached an order.
     */
    fun shouldShowClearBasketDialog(): Boolean = lastOrder?.let {
        restaurantRepository.shouldShowClearBasketDialog(it)
    } ?: false

    fun isBasketEmpty(): Boolean {
        // Reads the basket stream's current value synchronously. If no value has been emitted yet
        // or the basket is null, the basket counts as empty.
        val basketLines = restaurantRepository.orderBasket.value?.basket?.basketLines
        return basketLines?.isEmpty() ?: true
    }

    fun startNewOrder() = restaurantRepository.clearBasket()

    /**
     * With no cached order, returns an empty Flowable that completes at once without emitting.
     */
    fun reorder() = lastOrder?.let {
        restaurantRepository.createBasketFromOrder(it)
    } ?: Flowable.empty()

    fun geoCode(longitude: Double, latitude: Double) = addressRepository.geoCode(longitude, latitude).lce()

    // Sets up a fixed test address and restaurant and starts with an empty basket
    fun startNewFakeOrder() {
        addressRepository.currentAddress =
            ApiAddress(
                city = "Gdańsk",
                name = "Przykładowa",
                street = "1a",
                houseNumber = "10",
                lat = 52.178772,
                lng = 21.017773
            )

        // The opening hours span midnight, from 08:15 today to 01:30 tomorrow. Seconds and
        // milliseconds keep their current values, so a call at 14:02:07 gives 08:15:07 today and
        // 01:30:07 tomorrow.
        val minCal = Calendar.getInstance()
        minCal.set(Calendar.HOUR_OF_DAY, 8)
        minCal.set(Calendar.MINUTE, 15)

        val maxCal = Calendar.getInstance()
        maxCal.add(Calendar.DAY_OF_YEAR, 1)
        maxCal.set(Calendar.HOUR_OF_DAY, 1)
        maxCal.set(Calendar.MINUTE, 30)

        addressRepository.currentRestaurant =
            Restaurant(
                id = 616,
                brand = "FAKE restaurant",
                addressCity = "Warszawa",
                addressStreet = "Aleja Wilanowska",
                addressStreetNo = "361",
                addressPostalCode = "00-001",
                prepareMealTime = 30,
                openHours = listOf(RestaurantOpenHours(minCal.time, maxCal.time)),
                filters = null
            )
        // Stamps the moment the restaurant was set, in epoch milliseconds.
        addressRepository.currentRestaurantTimestamp = System.currentTimeMillis()
        addressRepository.currentNotes = "Komentarz do adresu"
        addressRepository.currentDeliveryType = DeliveryType.DELIVERY
        restaurantRepository.clearBasket()
    }

    fun isLoggedIn() = sessionRepository.isLoggedInByMail()

    fun clearLastOrder() {
        lastOrder = null
    }

    fun clearCachedMenu() = restaurantRepository.clearCachedMenu()
    fun clearCachedDefaultMenu() = restaurantRepository.clearCachedDefaultMenu()

    fun isLoggedInObs() = sessionRepository.isLoggedInObs()

    fun setUserLocation(location: Location) {
        // Copies the platform Location into the API Location type, passing latitude before
        // longitude.
        addressRepository.userLocation =
            pl.evtario.pizzahut.api.Location(
                location.latitude,
                location.longitude
            )
        Timber.e("takeaway.setOnClickListener2 " + addressRepository.userLocation.toString())
    }

    fun setCurrentAddress(address: ApiAddress) {
        addressRepository.currentAddress = address
    }

    enum class State {
        ADDRESS_NAME_NOT_UNIQUE,
        ADDRESS_NAME_EMPTY,
        ADDRESS_INCORRECT,
        ADDRESS_OUTSIDE_DELIVERY_ZONE,
        CHOOSE_ADDRESS,
        SINGLE_ADDRESS,
        LOADING,
        NONE,
        ADDRESS_SET,
        CLEAR_BASKET_DIALOG,
        UNKNOWN_ERROR,
        HOUSE_NUMBER_INCORRECT
    }
}
