/*
 * Backs an address-picking screen by building two lists for the UI: street suggestions, and saved
 * addresses with the last-used address appended. getSavedAddresses and fetchAddresses feed results
 * into generateScreenItems, which pushes finished lists into the two BehaviorSubjects; loading and
 * error state go out through LiveData. Each rebuild reads the shared fields
 * screenItemsSavedAddresses and screenItemsLastAddress, so data arriving at different times still
 * appears together. fetchRestaurantList must run before getClosestTakeawayRestaurantByAddress,
 * which otherwise searches an empty list. Most other methods hand their work straight to the
 * repositories.
 */
package pl.evtario.pizzahut.ui.address

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.AddressesResponse
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.Location
import pl.evtario.pizzahut.api.RestaurantInfo
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.address.adapter.AddressHintScreenItem
import pl.evtario.pizzahut.ui.address.adapter.SavedAddressesScreenItem
import pl.evtario.pizzahut.util.getString
import timber.log.Timber

class SingleStringAddressViewModel(
    app: Application,
    val addressRepository: AddressRepository,
    private val userProfileRepository: UserProfileRepository,
    val restaurantRepository: RestaurantRepository,
    val orderRepository: OrderRepository
) : AndroidViewModel(app) {

    /**
     * BehaviorSubject replays the latest suggestion list to any new subscriber, so a view that
     * subscribes again still gets the current hints.
     */
    val screenItemsAddressHints: BehaviorSubject<List<AddressHintScreenItem>> = BehaviorSubject.create()
    val screenItemsAddressesSaved: BehaviorSubject<List<SavedAddressesScreenItem>> = BehaviorSubject.create()
    /**
     * Kept between calls so that a rebuild triggered by a late last-address result still includes
     * the saved addresses.
     */
    var screenItemsSavedAddresses = listOf<ApiAddress>()
    /**
     * generateScreenItems overwrites this object's name with the last-address label, so the object
     * held here is changed in place.
     */
    var screenItemsLastAddress: ApiAddress? = null
    val errorMessage = MutableLiveData<String?>()
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Filled only by fetchRestaurantList; until then it is empty.
     */
    private var restaurants: List<RestaurantInfo> = listOf()

    /**
     * Starts as a plain Job so the first cancel() in fetchAddresses has something to act on.
     */
    private var fetchAddressesJob: Job = Job()

    /**
     * For a logged-in user, this starts an order-history subscription at once and returns the
     * user-address stream; its doOnNext only runs once the caller subscribes. For a guest, it sets
     * the last address synchronously and returns a single empty list wrapped in Lce.
     */
    fun getSavedAddresses(deliveryType: DeliveryType): Flowable<Lce<List<ApiAddress>>> {

        return if (restaurantRepository.isLoggedIn()) {

            // This subscription runs on its own, apart from the returned Flowable, and only
            // updates screenItemsLastAddress before rebuilding.
            orderRepository.getOrders(100).lce().subscribe {

                Timber.e("lastRestaurant = it.data?.first deliveryType" + deliveryType)

                when {
                    deliveryType == DeliveryType.DELIVERY -> {

                        // Takes the first DELIVERY order in the order the repository returns; with
                        // none, the last address becomes null and the last-address row disappears.
                        val lastOrder = it.data?.firstOrNull { order ->
                            order.deliveryType == DeliveryType.DELIVERY
                        }
                        val lastAddress = lastOrder?.deliveryAddress
                        screenItemsLastAddress = lastAddress
                        generateScreenItems(null)
                    }
                    // TAKEAWAY and TAKEOUT orders count for either type; other types, such as
                    // DINE_IN, leave the last address untouched.
                    deliveryType == DeliveryType.TAKEAWAY || deliveryType == DeliveryType.TAKEOUT -> {

                        val lastRestaurant = it.data?.firstOrNull { order ->
                            order.deliveryType == DeliveryType.TAKEOUT
                                    || order.deliveryType == DeliveryType.TAKEAWAY
                        }

                        Timber.e("lastRestaurant = it.data?.first " + lastRestaurant?.restaurant?.name)

                        // When there is no earlier takeaway or takeout order, 0 is passed as the
                        // id.
                        addressRepository.getRestaurantById(
                            lastRestaurant?.restaurant?.id ?: 0,
                            deliveryType
                        ).lce().subscribe {

                            // The restaurant's own address is used as the last-address row.
                            screenItemsLastAddress = it.data?.apiAddress()
                            Timber.e("DeliveryType.TAKEAWAY, DeliveryType.TAKEOUT " + screenItemsLastAddress)
                            generateScreenItems(null)

                        }

                    }
                    else -> {
                    }
                }

            }


            // Results are observed on the main thread because they set LiveData values directly.
            userProfileRepository.getUserAddresses().lce().subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                ).doOnNext {
                    isLoading.value = it.isLoading

                    it.data?.also {
                        // Replaces the whole saved list on each emission that carries data, then
                        // rebuilds.
                        screenItemsSavedAddresses = it
                        generateScreenItems(null)
                    }
                }

        } else {

            // Guests get their last address from the repository, per delivery type.
            screenItemsLastAddress = addressRepository.getLastAddress(deliveryType)
            generateScreenItems(null)

            Flowable.just(listOf<ApiAddress>()).lce()

        }
    }


    fun fetchRestaurantList() {
        addressRepository.getRestaurants().subscribe {
            when {
                // Data is checked first, so an emission that carries data clears the loading flag
                // whatever its isLoading says.
                it.data != null -> {
                    restaurants = it.data
                    isLoading.value = false
                }
                it.isLoading -> {
                    isLoading.value = true
                }
                it.isError -> {
                    errorMessage.value = it.requireError.localizedMessage
                }
            }
        }
    }

    fun getClosestTakeawayRestaurantByAddress(
        address: ApiAddress,
        deliveryType: DeliveryType
    ): RestaurantInfo? {

        // This gives null when no restaurant matches. Only TAKEAWAY and DINE_IN can match, so
        // TAKEOUT or DELIVERY always give null. A missing
        // latitude or longitude counts as 0.0.
        return restaurants.filter {
            (deliveryType == DeliveryType.TAKEAWAY && it.takeaway == true)
                    || (deliveryType == DeliveryType.DINE_IN && it.dineIn == true)
        }.sortedBy {

            // Restaurants are ordered by distance from the address, and the nearest one wins. For
            // example, matches 2 km and 5 km away give the 2 km one.
            it.getDistance(
                LatLng(address.latitude ?: 0.0, address.longitude ?: 0.0)
            )
        }.firstOrNull()


    }

    fun fetchAddresses(query: String) {
        // Short queries wait longer before the lookup is sent
        val delay = if (query.length < 3) 1000L else 250L

        // Debounces typing: each call cancels the pending job. Typing "ab" then "abc" within one
        // second cancels the "ab" job during its 1000 ms wait, so only "abc" is looked up, after
        // 250 ms. Cancelling stops only the wait; a lookup already subscribed still delivers its
        // hints.
        fetchAddressesJob.cancel()
        fetchAddressesJob = viewModelScope.launch {
            delay(delay)

            addressRepository.getStreets(query).subscribe { addresses ->
                generateScreenItems(addresses)

            }
        }
    }

    fun clearAddresses() {
        // Clears only the suggestions; the saved-address list keeps its last value.
        screenItemsAddressHints.onNext(listOf())
    }

    fun setNewAddress(
        item: ApiAddress,
        forceSetAddress: Boolean
    ): Flowable<AddressRepository.DeliveryAddressSet> = addressRepository.setDeliveryAddress(item, forceSetAddress)


    fun checkDeliveryAddressDontSet(apiAddress: ApiAddress): Flowable<AddressRepository.DeliveryAddressSet> = addressRepository.checkDeliveryAddress(apiAddress)


    fun saveSingleStringAddress(address: ApiAddress, deliveryType: DeliveryType) {
        addressRepository.saveSingleStringAddress(address, deliveryType)
    }

    fun saveLastAddress(address: ApiAddress, deliveryType: DeliveryType) {
        addressRepository.saveLastAddress(address, deliveryType)
    }

    fun startNewOrder () {
        restaurantRepository.clearBasket()
    }

    fun isWaitingTimeTooLong(): Boolean = addressRepository.isWaitingTimeTooLong()

    /**
     * The longitude comes before the latitude here, in the same order as the repository call.
     */
    fun geoCode(
        longitude: Double,
        latitude: Double
    ): Flowable<Lce<ApiAddress>> = addressRepository.geoCode(longitude, latitude).lce()

    fun isSameRestaurant(restaurantId: Int, deliveryType: DeliveryType): Boolean {
        return addressRepository.isSameRestaurant(restaurantId, deliveryType)
    }

    fun shouldShowBasketClearDialog(
        restaurantId: Int,
        deliveryType: DeliveryType
    ): Boolean {
        // The current basket emptiness is passed along so the repository can decide whether
        // clearing it needs confirming.
        return addressRepository.shouldShowBasketClearDialog(
            restaurantId,
            deliveryType,
            isBasketEmpty()
        )
    }

    fun clearCachedMenu() = restaurantRepository.clearCachedMenu()

    /**
     * A missing basket, or missing basket lines, counts as empty.
     */
    fun isBasketEmpty(): Boolean {
        val basketEmpty = restaurantRepository.orderBasket.value?.basket?.basketLines?.isEmpty()
            ?: true
        return basketEmpty
    }

    fun setRestaurant(
        id: Int,
        newDeliveryType: DeliveryType
    ): Flowable<Lce<Unit>> = addressRepository.setRestaurant(id, newDeliveryType).lce()

    fun setUserLocation(location: Location) {

        // Stored on the repository, where later repository calls can read it.
        addressRepository.userLocation = location

    }

    // With hints: publishes address suggestions; without: publishes saved addresses plus the last used one
    private fun generateScreenItems(
        addresses: AddressesResponse?
    ) {

        when {

            // A non-null response means suggestions; null means rebuilding the saved list from the
            // stored fields.
            addresses != null -> {

                // With exactly one suggestion, the zip code is left out of its subtitle. A zip
                // "12-345" in city "C" then gives " C" instead of "12-345 C".
                val streetOnly = when {
                    addresses.addresses.size == 1 -> {

                        true
                    }
                    else -> {

                        false
                    }
                }

                Timber.e("listOf<SavedAddressesScreenItem>(SavedAddressesScreenItem apiAddreses $addresses")

                val savedAddressesScreenItem: List<AddressHintScreenItem> =
                    (addresses.addresses.map { address ->

                        AddressHintScreenItem(
                            address,
                            "${address.street} ${address.houseNumber}",
                            run {
                                val zipCode = when {
                                    !streetOnly -> {
                                        address.zipCode
                                    }
                                    else -> {
                                        ""
                                    }
                                }
                                "$zipCode ${address.city}"
                            }
                        )
                    })

                screenItemsAddressHints.onNext(savedAddressesScreenItem)

            }
            else -> {

                // Setting the name first means the title always shows the last-address label,
                // never the street and house number.
                val lastAddress = screenItemsLastAddress?.let {
                    Timber.e("listOf<SavedAddressesScreenItem>(SavedAddressesScreenItem $it ${it.lng} ${it.lat}")

                    listOf(
                        it.apply {
                            name = getString(R.string.last_address)
                        }).map {
                        SavedAddressesScreenItem(
                            it,
                            it.name ?: "${it.street} ${it.houseNumber}",
                            it.formatUserAddress()
                        )
                    }
                } ?: listOf()


                // Saved addresses come first and the last address is appended at the end; with no
                // last address, the list holds only saved entries.
                val savedAddressesScreenItem: List<SavedAddressesScreenItem> =
                    (screenItemsSavedAddresses.map {
                        Timber.e("listOf<SavedAddressesScreenItem>(SavedAddressesScreenItem screenItemsSavedAddresses $it ${it.lng} ${it.lat}")



                        it.let {
                            SavedAddressesScreenItem(
                                it,
                                it.name ?: "${it.street} ${it.houseNumber}",
                                it.formatUserAddress()
                            )
                        }
                    } + lastAddress)

                screenItemsAddressesSaved.onNext(savedAddressesScreenItem)


            }
        }
    }

    fun setAddressForTakeaway() {
        // Copies the repository's temporary address into its current address.
        addressRepository.currentAddress = addressRepository.temporaryAddress

    }
}
