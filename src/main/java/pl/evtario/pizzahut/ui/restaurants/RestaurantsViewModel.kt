/*
 * Holds the state of the restaurant list and map screen. Restaurants are fetched from the address
 * repository into a local cache. They are narrowed by search text and service-type flags, sorted
 * by distance to the repository's temporary address, and published through a BehaviorSubject that
 * backs both public Flowables. Subscribing to either Flowable starts the load. Every searchText
 * assignment, applyFilters and setUserLastKnownLocation re-runs the filter on the cache. Address
 * hints are debounced through a coroutine job, map bounding boxes are built from the cached or
 * filtered list, and basket and restaurant choices are passed to the repositories.
 */
package pl.evtario.pizzahut.ui.restaurants

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.evtario.pizzahut.api.AddressesResponse
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.RestaurantInfo
import pl.evtario.pizzahut.ext.equalsDelta
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.address.adapter.AddressHintScreenItem
import pl.evtario.pizzahut.util.stripAccents
import timber.log.Timber

class RestaurantsViewModel(
    app: Application,
    val addressRepository: AddressRepository,
    private val restaurantRepository: RestaurantRepository
) : AndroidViewModel(app) {

    /**
     * Full unfiltered list from the last successful load. An empty list counts as not yet loaded,
     * so loadRestaurants fetches again. Filtering, closest-restaurant lookups and the bounding-box
     * fallback all read this cache.
     */
    private var restaurants: List<RestaurantInfo> = emptyList()

    private var restaurantsSubject: BehaviorSubject<Lce<List<RestaurantInfo>>> = BehaviorSubject.create()

    /**
     * Single source for both public Flowables. It carries loading and error states as well as
     * filtered data, and getAllRestaurantsBoundingBox reads its current value.
     */
    private val restaurantsFilteredSubject: BehaviorSubject<Lce<List<RestaurantInfo>>> = BehaviorSubject.create()

    /**
     * Filled by generateScreenItems and emptied by clearAddresses.
     */
    val screenItemsAddressHints: BehaviorSubject<List<AddressHintScreenItem>> = BehaviorSubject.create()

    /**
     * Assigning these flags directly does not re-filter the list. Use applyFilters,
     * setOnlyTakeaway or setOnlyDineIn so that the published list follows.
     */
    var dinein: Boolean = false
    var delivery: Boolean = false
    var takeaway: Boolean = false
    val filterApplied: Boolean
        get() {
            return dinein or delivery or takeaway
        }

    var searchText = ""
        set(value) {
            // Stored accent-stripped and lowercase so the filter can compare it with names
            // normalized the same way. Every assignment re-filters, including the empty string set
            // by clearFilters.
            field = value.stripAccents().toLowerCase()
            filterAndSortRestaurants()
        }

    /**
     * Subscribing triggers loadRestaurants. LATEST keeps only the newest emission for a slow
     * consumer.
     */
    val restaurantsFilteredFlowable: Flowable<Lce<List<RestaurantInfo>>> = restaurantsFilteredSubject
        .toFlowable(BackpressureStrategy.LATEST)
        .doOnSubscribe { loadRestaurants() }

    /**
     * Returns kilometres. distanceBetween writes metres into the one-element array, so 2500 m
     * becomes 2.5. Any missing coordinate gives 0 instead of a distance.
     */
    private fun estimateDistance(geoLat: Double?, geoLng: Double?, lastKnownUserLocation: LatLng?): Float {
        return if (geoLat != null && geoLng != null && lastKnownUserLocation != null) {
            val distance = FloatArray(1)
            Location.distanceBetween(
                geoLat,
                geoLng,
                lastKnownUserLocation.latitude,
                lastKnownUserLocation.longitude,
                distance
            )
            distance[0] / 1000
        } else
            0.0f
    }

    /**
     * Recomputes distance for each restaurant from the temporary address on every filtered
     * emission. Missing address coordinates are replaced by 0.0, so the distance is then measured
     * from that point.
     */
    val restaurantsListItemsFlowable: Flowable<Lce<List<RestaurantScreenItem>>> = restaurantsFilteredSubject.map {
        Lce(
            it.isLoading,
            it.data?.map { restaurant ->
                val distance = estimateDistance(
                    restaurant.geoLat,
                    restaurant.geoLng,
                    LatLng(
                        addressRepository.temporaryAddress.lat ?: 0.0,
                        addressRepository.temporaryAddress.lng ?: 0.0
                    )
                )
                // Truncated to a whole number: 2.5 km gives 60 * 2.5 / 5 + 1 = 31, and a distance
                // of 0 gives 1.
                val wait = (60 * distance / 5 + 1).toLong()
                RestaurantScreenItem(restaurant, distance, wait)
            },
            it.error
        )
    }
        .toFlowable(BackpressureStrategy.LATEST)
        .doOnSubscribe { loadRestaurants() }

    /**
     * Starts disposed so the first dispose in loadRestaurants has nothing to cancel.
     */
    private var getRestaurantsDisposable: Disposable = Disposables.disposed()

    private var lastUserKnownLocation: LatLng? = null

    private fun loadRestaurants() {
        Timber.e("loadRestaurants() test${restaurants.isEmpty()}")
        // Both Flowables call this on subscribe. Once data has arrived the cache is non-empty and
        // no new request is made. While a request is still loading, a second call disposes it and
        // starts another.
        if (restaurants.isEmpty()) {
            getRestaurantsDisposable.dispose()
            // A data emission fills the cache and re-filters. Without data, loading or error is
            // forwarded to the filtered subject, and an emission that is neither is ignored.
            getRestaurantsDisposable = addressRepository.getRestaurants().subscribe { listLce ->
                listLce.data?.let { list ->
                    restaurants = list
                    restaurantsSubject.onNext(Lce.data(restaurants))
                    filterAndSortRestaurants()
                } ?: run {
                    if (listLce.isLoading) {
                        restaurantsFilteredSubject.onNext(Lce.loading())
                    } else if (listLce.isError) {
                        restaurantsFilteredSubject.onNext(Lce.error(listLce.requireError))
                    }
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the restaurant request if it is still running when the ViewModel is destroyed.
        getRestaurantsDisposable.dispose()
    }

    fun geoCode(
        longitude: Double,
        latitude: Double
    ): Flowable<Lce<ApiAddress>> {
        return addressRepository.geoCode(longitude, latitude).lce()
    }

    /**
     * Precondition: at least one cached restaurant offers takeaway. Otherwise first() throws
     * NoSuchElementException, which also happens before loading finishes. Missing address
     * coordinates become 0.0.
     */
    fun getClosestTakeawayRestaurantByAddress(address: ApiAddress): RestaurantInfo {
        return restaurants.filter { it.takeaway }.sortedBy {
            it.getDistance(
                LatLng(
                    address.latitude ?: 0.0,
                    address.longitude ?: 0.0
                )
            )
        }.first()
    }

    fun setUserLocation(location: pl.evtario.pizzahut.api.Location?) {
        addressRepository.userLocation = location
    }

    fun saveLastAddress(address: ApiAddress, deliveryType: DeliveryType) {
        addressRepository.saveLastAddress(address, deliveryType)
    }

    fun clearAddresses() {
        screenItemsAddressHints.onNext(emptyList())
    }

    /**
     * Initial empty Job so the first cancel in fetchAddresses has nothing to stop.
     */
    private var fetchAddressesJob: Job = Job()
    fun fetchAddresses(query: String) {
        // Short queries wait longer before the street lookup is made
        val waitTime: Long = if (query.length < 3) 1000L else 250L
        // Cancelling the pending job before launching acts as a debounce. Typing "ab" and then
        // "abc" within one second drops the first lookup, and only "abc" is queried after 250 ms.
        // Cancellation takes effect only during the delay.
        fetchAddressesJob.cancel()
        fetchAddressesJob = viewModelScope.launch {
            delay(waitTime)
            Timber.e("wait for ${waitTime}ms")
            addressRepository.getStreets(query).subscribe { apiAddreses ->
                generateScreenItems(apiAddreses)
            }
        }
    }

    /**
     * A null response emits nothing, so the previous hints stay on screen.
     */
    private fun generateScreenItems(apiAddreses: AddressesResponse?) {
        apiAddreses?.let { addreses ->
            var screenItemsAddressHints: List<AddressHintScreenItem> = emptyList()
            // The zip code is shown only when the result does not have exactly one address. With
            // one address the second line starts with a space before the city.
            val appendZipCode = addreses.addresses.size != 1

            screenItemsAddressHints = addreses.addresses.map { address ->
                AddressHintScreenItem(
                    address,
                    "${address.street} ${address.houseNumber}",
                    "${if (appendZipCode) address.zipCode else ""} ${address.city}"
                )
            }
            this.screenItemsAddressHints.onNext(screenItemsAddressHints)
        }
    }

    fun filterAndSortRestaurants() {
        Timber.e("filterAndSortRestaurants takeaway $takeaway dinein $dinein")
        // A restaurant must match the search text by name. With no flag set every such restaurant
        // passes. Otherwise it passes if it offers any one of the selected types.
        val filteredDelivery = restaurants.filter { restaurant ->
            (searchText.isEmpty() ||
                    restaurant.name?.stripAccents()?.toLowerCase()?.contains(searchText) == true) &&
            (takeaway || delivery || dinein).let {
                !it ||
                        (takeaway && restaurant.takeaway) ||
                        (delivery && restaurant.delivery) ||
                        (dinein && restaurant.dineIn)
            }
        }

        // Sorting depends only on the temporary address having a latitude. A missing longitude is
        // then replaced by 0.0.
        val userKnownLocation = addressRepository.temporaryAddress.lat?.let { true } ?: run { false }
        if (userKnownLocation) {
            Timber.e("SORT")
            restaurantsFilteredSubject.onNext(
                Lce.data(
                    filteredDelivery.sortedBy {
                        it.getDistance(
                            LatLng(
                                addressRepository.temporaryAddress.lat ?: 0.0,
                                addressRepository.temporaryAddress.lng ?: 0.0
                            )
                        )
                    }
                )
            )
        } else {
            Timber.e("DONT SORT")
            restaurantsFilteredSubject.onNext(Lce.data(filteredDelivery))
        }
    }

    /**
     * Returns null when the subject has no value yet or holds loading or error without data. It
     * prefers the filtered list and falls back to the full cache when the filtered list is empty.
     * At least one included restaurant must have both coordinates, because the builder cannot
     * build from zero points.
     */
    fun getAllRestaurantsBoundingBox(): LatLngBounds? {
        return restaurantsFilteredSubject.value?.data?.let {
            val boundsBuilder = LatLngBounds.builder()
            if (it.isNotEmpty()) {
                it.forEach { restaurant ->
                    if (restaurant.geoLat != null && restaurant.geoLng != null) {
                        boundsBuilder.include(
                            LatLng(
                                restaurant.geoLat!!,
                                restaurant.geoLng!!
                            )
                        )
                    }
                }
                boundsBuilder.build()
            } else if (restaurants.isNotEmpty()) {
                restaurants.forEach { restaurant ->
                    if (restaurant.geoLat != null && restaurant.geoLng != null) {
                        boundsBuilder.include(
                            LatLng(
                                restaurant.geoLat!!,
                                restaurant.geoLng!!
                            )
                        )
                    }
                }
                boundsBuilder.build()
            } else {
                null
            }
        }
    }


    /**
     * Sorts the whole cache by metres from the given point, ignoring filters. A restaurant without
     * coordinates is measured as if at 0.0, 0.0.
     */
    private fun sortRestaurantsByUserLocation(latitude: Double, longitude: Double): List<RestaurantInfo> {
        return restaurants.sortedBy {
            val distance = FloatArray(1)
            Location.distanceBetween(
                latitude,
                longitude,
                it.geoLat ?: 0.0,
                it.geoLng ?: 0.0,
                distance
            )
            distance.first()
        }
    }

    /**
     * Builds bounds around the given point and the nearest restaurant, or the nearest dine-in one
     * when dinein is set. The restaurant is left out when the nearest restaurant overall matches
     * the point by equalsDelta, leaving a box around the point alone. The point is always
     * included, so build always has something to build from.
     */
    fun getClosestRestaurantBoundingBox(latitude: Double, longitude: Double): LatLngBounds {
        val sortedRestaurants = sortRestaurantsByUserLocation(latitude, longitude)
        val boundsBuilder = LatLngBounds.builder()
        val closestRestaurant = sortedRestaurants.firstOrNull {
            if (dinein) it.dineIn else true
        }
        closestRestaurant?.let { restaurant ->
            Timber.e("closest restaurant" + restaurant.name + restaurant.geoLat + " " + restaurant.geoLng)
            val restaurantIsUserLocation =
                if (sortedRestaurants.firstOrNull()?.geoLat?.equalsDelta(latitude) == true) {
                    sortedRestaurants.firstOrNull()?.geoLng?.equalsDelta(longitude) == true
                } else
                    false

            if (restaurant.geoLat != null && restaurant.geoLng != null && !restaurantIsUserLocation) {
                boundsBuilder.include(
                    LatLng(
                        restaurant.geoLat!!,
                        restaurant.geoLng!!
                    )
                )
                Timber.e("getClosestRestaurantBoundingBox add restaurant ${restaurant.geoLat} ${restaurant.geoLng} ${restaurant.name}")
            }
        }
        boundsBuilder.include(LatLng(latitude, longitude))
        Timber.e("getClosestRestaurantBoundingBox add user $latitude $longitude")
        return boundsBuilder.build()
    }

    fun basedOnUserLocation(): Boolean {
        // Only setUserLastKnownLocation sets this value. Sorting uses the temporary address, not
        // this location.
        return lastUserKnownLocation != null
    }

    fun clearFilters() {
        takeaway = false
        delivery = false
        dinein = false
        // The searchText setter also re-filters, so this single assignment refreshes the list with
        // all flags already cleared.
        searchText = ""
    }

    fun setOnlyTakeaway() {
        applyFilters(takeaway = true, delivery = false, dinein = false)
    }

    fun setOnlyDineIn() {
        applyFilters(takeaway = false, delivery = false, dinein = true)
    }

    /**
     * All three flags are set before a single re-filter, so no intermediate combination is
     * published.
     */
    fun applyFilters(takeaway: Boolean, delivery: Boolean, dinein: Boolean) {
        this.takeaway = takeaway
        this.delivery = delivery
        this.dinein = dinein
        filterAndSortRestaurants()
    }

    fun setUserLastKnownLocation(location: Location) {
        // The stored location only affects basedOnUserLocation. The re-filter that follows does
        // not read it.
        lastUserKnownLocation = LatLng(location.latitude, location.longitude)
        filterAndSortRestaurants()
    }

    fun isSameRestaurant(restaurantId: Int, deliveryType: DeliveryType): Boolean =
        addressRepository.isSameRestaurant(restaurantId, deliveryType)

    fun clearCachedMenu() {
        restaurantRepository.clearCachedMenu()
    }

    fun isBasketEmpty(): Boolean {
        // An absent basket, or absent basket lines, counts as empty.
        return restaurantRepository.orderBasket.value?.basket?.basketLines?.isEmpty() ?: true
    }

    fun startNewOrder() {
        restaurantRepository.clearBasket()
    }

    fun shouldShowBasketClearDialog(restaurantId: Int, deliveryType: DeliveryType): Boolean {
        // Passes the current basket emptiness so the repository can decide whether switching
        // restaurant or delivery type needs a confirmation.
        return addressRepository.shouldShowBasketClearDialog(restaurantId, deliveryType, isBasketEmpty())
    }

    fun setRestaurant(id: Int, deliveryType: DeliveryType) = addressRepository.setRestaurant(id, deliveryType).lce()

    fun isAddressSet(): Boolean {
        // Uses the same latitude test that turns on distance sorting in filterAndSortRestaurants.
        return addressRepository.temporaryAddress.lat != null
    }

    fun setCurrentAdress(temporaryAddress: ApiAddress) {
        // Sets currentAddress, which is separate from the temporaryAddress used here for distances
        // and sorting.
        addressRepository.currentAddress = temporaryAddress
    }
}
