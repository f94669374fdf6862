/*
 * Holds the user's current address and restaurant selection and wraps the address and restaurant
 * services in RxJava streams, most of which run on the io scheduler and deliver on the Android
 * main thread. A typed address goes through correctAddress and checkAddress, which keeps the
 * server's proposals; a chosen address then goes through setDeliveryAddress, which looks up the
 * serving restaurant and updates currentRestaurant, currentAddress and currentDeliveryType
 * together. The restaurant list is cached in a BehaviorSubject of Lce values and reloaded on
 * subscription when stale. Part of the selection is read from an encrypted JSON file at
 * construction and written back only by saveState, while last-used addresses per delivery type are
 * kept in SharedPreferences.
 */
package pl.evtario.pizzahut.repository

import android.content.SharedPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.FileNotFoundException
import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.api.AddressDefault
import pl.evtario.pizzahut.api.AddressService
import pl.evtario.pizzahut.api.AddressesResponse
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.CitiesExtendedResponse
import pl.evtario.pizzahut.api.CitiesResponse
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.LceException
import pl.evtario.pizzahut.api.Location
import pl.evtario.pizzahut.api.Restaurant
import pl.evtario.pizzahut.api.RestaurantDetailsResponse
import pl.evtario.pizzahut.api.RestaurantInfo
import pl.evtario.pizzahut.api.RestaurantService
import pl.evtario.pizzahut.api.RightResponse
import pl.evtario.pizzahut.api.SuccessResponse
import pl.evtario.pizzahut.crypto.FileCryptoHelper
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.ui.basket.binders.TAKEOUT_OPTION
import timber.log.Timber

class AddressRepository(
        private val fileCryptoHelper: FileCryptoHelper,
        private val addressService: AddressService,
        private val restaurantService: RestaurantService,
        private val prefs: SharedPreferences,
        ) {

    companion object {
        const val LAST_ADDRESS_PREFS_KEY = "LAST_ADDRESS_PREFS_KEY"

        const val SINGLE_STRING_ADDRESS_PREFS_KEY = "SINGLE_STRING_ADDRESS_PREFS_KEY"

        const val FILE_NAME_ADDRESS_REPOSITORY_STATE = "AddressRepository.state"
    }

    var saveNewAddress = false
    var currentProposedAddresses: List<ApiAddress> = listOf()
    var currentAddress: ApiAddress = ApiAddress()
    var temporaryAddress: ApiAddress = ApiAddress()
    var currentNotes: String = ""
    var currentRestaurant: Restaurant? = null
        set(value) {
            field = value
            Timber.i("Current restaurant set to ${value?.id}")
        }
    /**
     * Set together with currentRestaurant by setDeliveryAddress and setRestaurant, and read by
     * currentRestaurantIsValid; restoreState does not restore it, so after a restart it stays 0L
     * even when a restaurant was restored.
     */
    var currentRestaurantTimestamp: Long = 0L
    /**
     * This field and the ones below it are kept in memory only; saveState does not write them.
     */
    var userLocation: Location? = null
    var setDefaultAddressChanged: Boolean = false
    var dineInGarden: Boolean = false

    var currentDeliveryType: DeliveryType = DeliveryType.DELIVERY
    var takeAwayPickUpType: TAKEOUT_OPTION? = null

    var carNo: String? = null

    /**
     * Property initializers and init blocks run in declaration order, so this block must stay
     * below the fields it restores, or their initializers would overwrite the restored values; it
     * also means construction does encrypted file I/O.
     */
    init {
        restoreState()
    }

    /**
     * Each delivery type gets its own preferences slot because the key is the constant followed by
     * deliveryType's string form; apply() writes asynchronously.
     */
    fun saveSingleStringAddress(address: ApiAddress, deliveryType: DeliveryType) {
        val editor = prefs.edit()
        val json = Gson().toJson(address)
        Timber.e("saveSingleStringAddress deliveryType $deliveryType")
        editor.putString("$SINGLE_STRING_ADDRESS_PREFS_KEY$deliveryType", json)
        editor.apply()
    }

    /**
     * Reads the slot written by saveSingleStringAddress for the same delivery type and parses it
     * back with Gson.
     */
    fun getSingleStringAddress(deliveryType: DeliveryType): ApiAddress? {
        val gson = Gson()
        Timber.e("saveSingleStringAddress deliveryType $deliveryType")
        return gson.fromJson(prefs.getString("$SINGLE_STRING_ADDRESS_PREFS_KEY$deliveryType", ""), ApiAddress::class.java)
    }

    /**
     * Same per-delivery-type key scheme as saveSingleStringAddress, under a separate key prefix,
     * so the two stored addresses never overwrite each other.
     */
    fun saveLastAddress(address: ApiAddress, deliveryType: DeliveryType) {
        val editor = prefs.edit()
        val json = Gson().toJson(address)
        Timber.e("saveLastAddress deliveryType $deliveryType")
        editor.putString("$LAST_ADDRESS_PREFS_KEY$deliveryType", json)
        editor.apply()
    }

    fun getLastAddress(deliveryType: DeliveryType): ApiAddress? {
        val gson = Gson()
        Timber.e("getLastAddress deliveryType $deliveryType")
        return gson.fromJson(prefs.getString("$LAST_ADDRESS_PREFS_KEY$deliveryType", ""), ApiAddress::class.java)
    }

    /**
     * Holds the latest Lce state so every new subscriber immediately gets the current loading,
     * data or error value.
     */
    private var restaurantList: BehaviorSubject<Lce<List<RestaurantInfo>>> = BehaviorSubject.create()
    private var restaurantListTimestamp: Long = 0L
    private val RESTAURANT_LIST_EXPIRE = 60

    /**
     * LATEST backpressure keeps only the newest state for slow consumers; the reload check runs on
     * each subscribe.
     */
    fun getRestaurants(): Flowable<Lce<List<RestaurantInfo>>> {
        return restaurantList
                .toFlowable(BackpressureStrategy.LATEST)
                .doOnSubscribe {
                    if (System.currentTimeMillis() - restaurantListTimestamp > RESTAURANT_LIST_EXPIRE) {
                        reloadRestaurantList()
                    }
                }
    }

    /**
     * Pushes loading first so current subscribers see it, and zeroes the timestamp so the list
     * counts as stale until this request succeeds.
     */
    fun reloadRestaurantList() {
        restaurantList.onNext(Lce.loading())
        restaurantListTimestamp = 0L
        restaurantService.getRestaurants()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.restaurants }
                .subscribe(
                        { list ->
                            restaurantListTimestamp = System.currentTimeMillis()
                            // Errors are sent as Lce values instead of onError, so the subject
                            // never terminates and later reloads still reach existing subscribers;
                            // any non-LceException becomes LceException(ErrorType.UNKNOWN).
                            restaurantList.onNext(Lce.data(list))
                        },
                        { error ->
                            restaurantList.onNext(Lce.error(error as? LceException
                                    ?: LceException(ErrorType.UNKNOWN)))
                        }
                )
    }

    fun getCities(): Flowable<CitiesResponse> {
        return addressService.getCities()
                .toFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getCitiesWithRestaurants(): Flowable<CitiesExtendedResponse> {
        return addressService.getAllActiveCities()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun correctAddress(city: String, street: String, houseNumber: String): Flowable<AddressesResponse> {
        // Only requires at least one digit anywhere: "12A" goes to the server, while "A"
        // short-circuits to an empty response with the second constructor argument true and no
        // network call.
        val houseNumberIsCorrect = houseNumber.contains("[0123456789]".toRegex())
        return if (!houseNumberIsCorrect)
            Flowable.just(AddressesResponse(emptyList(), true))
        else
            addressService.correctAddress(city, street, houseNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
    }

    /** Checks a typed address with the server; its proposals are kept for the correction screen. */
    fun checkAddress(city: String, street: String, houseNumber: String): Flowable<ResponseState> =
            correctAddress(city, street, houseNumber).map {
                // Overwrites the stored proposals on every result, including with an empty list.
                currentProposedAddresses = it.addresses
                // Order matters: the house-number check comes first because the short-circuit
                // response also has an empty list and would otherwise report ADDRESS_INCORRECT. A
                // null inDeliveryZone counts as outside. Example: two proposals with one in zone
                // gives CHOOSE_ADDRESS; one proposal in zone gives SINGLE_ADDRESS.
                when {
                    it.incorrectHouseNumber -> ResponseState.HOUSE_NUMBER_INCORRECT
                    it.addresses.isEmpty() -> ResponseState.ADDRESS_INCORRECT
                    it.addresses.none { address -> address.inDeliveryZone == true } -> ResponseState.ADDRESS_OUTSIDE_DELIVERY_ZONE
                    it.addresses.size == 1 -> ResponseState.SINGLE_ADDRESS
                    else -> ResponseState.CHOOSE_ADDRESS
                }
            }

    enum class DeliveryAddressSet {
        SET, OUTSIDE_DELIVERY, ANOTHER_RESTAURANT, ERROR
    }

    /**
     * Missing coordinates are sent as 0.0. Network errors reach the caller as onError rather than
     * as a DeliveryAddressSet value, and the state changes happen inside map, so nothing changes
     * until the result is subscribed and emitted.
     */
    fun setDeliveryAddress(item: ApiAddress, forceChange: Boolean): Flowable<DeliveryAddressSet> {
        val lng = item.lng ?: 0.0
        val lat = item.lat ?: 0.0
        return getRestaurantByCoordinates(lng, lat, DeliveryType.DELIVERY)
                .map {
                    if (it.details != null) {
                        val restaurant = currentRestaurant
                        // Without forceChange, an existing selection blocks the change when it is
                        // not a delivery or belongs to another restaurant: current restaurant 5 on
                        // DELIVERY and lookup result 7 gives ANOTHER_RESTAURANT, while result 5
                        // falls through to SET.
                        if (!forceChange && restaurant != null
                                && (currentDeliveryType != DeliveryType.DELIVERY || restaurant.id != it.details.id)
                        ) {
                            DeliveryAddressSet.ANOTHER_RESTAURANT
                        } else {
                            // The apartment number comes from temporaryAddress, replacing whatever
                            // the chosen item carried.
                            val address = item.copy(apartNumber = temporaryAddress.apartNumber)
                            currentRestaurant = it.details
                            currentRestaurantTimestamp = System.currentTimeMillis()
                            currentAddress = address
                            currentDeliveryType = DeliveryType.DELIVERY
                            DeliveryAddressSet.SET
                        }
                    } else {
                        DeliveryAddressSet.OUTSIDE_DELIVERY
                    }
                }
    }

    /**
     * Same lookup as setDeliveryAddress but only reports whether a restaurant serves the point; no
     * repository state is touched.
     */
    fun checkDeliveryAddress(item: ApiAddress): Flowable<DeliveryAddressSet> {
        val lng = item.lng ?: 0.0
        val lat = item.lat ?: 0.0
        return getRestaurantByCoordinates(lng, lat, DeliveryType.DELIVERY)
                .map {
                    if (it.details != null) {
                        DeliveryAddressSet.SET
                    } else {
                        DeliveryAddressSet.OUTSIDE_DELIVERY
                    }
                }
    }

    fun getRestaurantByCoordinates(lng: Double, lat: Double, deliveryType: DeliveryType): Flowable<RestaurantDetailsResponse> {
        return restaurantService.getRestaurantByCoordinate(lng, lat, deliveryType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The default delivery type is read from currentDeliveryType at call time. A response without
     * details fails the stream with a RuntimeException instead of emitting.
     */
    fun getRestaurantById(restaurantId: Int, deliveryType: DeliveryType = this.currentDeliveryType): Flowable<Restaurant> {
        return restaurantService.getRestaurantById(restaurantId, deliveryType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.details ?: throw RuntimeException("restaurant details is null") }
    }

    /**
     * State is updated only when the returned Flowable emits, so the caller must subscribe for the
     * selection to change; the timestamp restarts the validity window checked by
     * currentRestaurantIsValid.
     */
    fun setRestaurant(restaurantId: Int, deliveryType: DeliveryType = this.currentDeliveryType): Flowable<Unit> {
        return getRestaurantById(restaurantId, deliveryType)
                .map {
                    this.currentRestaurant = it
                    this.currentRestaurantTimestamp = System.currentTimeMillis()
                    this.currentDeliveryType = deliveryType
                    Unit
                }
    }

    /**
     * Only the first geocoded address is used; an empty result fails the stream with
     * AddressNotFoundException.
     */
    fun geoCode(longitude: Double, latitude: Double): Flowable<ApiAddress> {
        return addressService.geoCode(longitude, latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.addresses.isEmpty())
                        throw AddressNotFoundException()

                    it.addresses.first()
                }
    }

    /**
     * Throws NoRestaurantException when no restaurant is selected, so callers must check
     * currentRestaurant first or handle the exception.
     */
    val currentRestaurantId: Int get() {
        return currentRestaurant?.id ?: throw NoRestaurantException()
    }

    /**
     * Builds an address from the restaurant's own fields; every other ApiAddress field keeps its
     * constructor default. Throws NoRestaurantException when nothing is selected.
     */
    val currentRestaurantAddress: ApiAddress get() {
        val restaurant = currentRestaurant ?: throw NoRestaurantException()

        return ApiAddress(
                name = restaurant.name,
                city = restaurant.addressCity,
                street = restaurant.addressStreet,
                houseNumber = restaurant.addressStreetNo,
                zipCode = restaurant.addressPostalCode
        )
    }

    /**
     * No scheduler is applied here, so threading depends on the service or on the caller, unlike
     * the lookup methods above.
     */
    fun addNewAddress(address: ApiAddress): Flowable<SuccessResponse> {
        return addressService.addNewAddress(address)
    }

    fun deleteAddress(id : Int) : Flowable<SuccessResponse> {
        return addressService.deleteAddress(id)
    }

    fun setDefaultAddress(address: AddressDefault): Flowable<RightResponse> {
        return addressService.setDefaultAddress(address)
    }

    fun getStreets(query: String): Flowable<AddressesResponse> {
        return addressService.getStreets(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns true only for a non-empty basket with a restaurant already selected and either a
     * different restaurant id or a different delivery type; restaurant 5 on DELIVERY asked about
     * restaurant 5 on DELIVERY gives false.
     */
    fun shouldShowBasketClearDialog(
            restaurantId: Int,
            deliveryType: DeliveryType,
            isBasketEmpty: Boolean,
    ): Boolean {
        if (isBasketEmpty) {
            return false
        }

        val restaurant = currentRestaurant ?: return false

        return restaurant.id != restaurantId || deliveryType != currentDeliveryType
    }

    /**
     * With no selected restaurant this returns false, so it is not the negation of
     * shouldShowBasketClearDialog.
     */
    fun isSameRestaurant(
            restaurantId: Int,
            deliveryType: DeliveryType,
    ): Boolean {
        val restaurant = currentRestaurant ?: return false

        return restaurant.id == restaurantId && deliveryType == currentDeliveryType
    }

    enum class ResponseState() {
        ADDRESS_ADDED,
        ADDRESS_EDITED,
        ADDRESS_NOT_ADDED,
        ADDRESS_INCORRECT,
        ADDRESS_OUTSIDE_DELIVERY_ZONE,
        ADDRESS_NOT_CHANGED,
        NOTHING_CHANGED,
        CHOOSE_ADDRESS,
        SINGLE_ADDRESS,
        SET_AS_DEFAULT,
        NOT_SET_AS_DEFAULT,
        HOUSE_NUMBER_INCORRECT;

        /**
         * Only these four states count as success; CHOOSE_ADDRESS and SINGLE_ADDRESS are not
         * success even though the address was found.
         */
        fun isSuccess(): Boolean {
            return this == ADDRESS_EDITED || this == ADDRESS_ADDED || this == SET_AS_DEFAULT || this == NOTHING_CHANGED
        }
    }

    fun currentRestaurantIsValid(): Boolean {
        // the selected restaurant stays valid for 15 minutes
        return currentRestaurant != null && System.currentTimeMillis() < currentRestaurantTimestamp + Const.RESTAURANT_DETAILS_EXPIRE_IN_MILLIS
    }

    fun isWaitingTimeTooLong(): Boolean {
        // A missing restaurant or missing prepareMealTime counts as 0 before the comparison.
        return (currentRestaurant?.prepareMealTime ?: 0) >= Const.EXTENDED_WAITING_TIME_THRESHOLD
    }

    fun updateAddress(address: ApiAddress): Flowable<ResponseState> {
        // When the edit succeeds for a default address, the result comes from the follow-up
        // default-address call instead, so the caller gets SET_AS_DEFAULT or NOT_SET_AS_DEFAULT
        // rather than ADDRESS_EDITED.
        return addressService.updateAddress(address).flatMap {
            when {
                it.isSuccess && address.isDefault -> updateDefault(address)
                it.isSuccess -> Flowable.just(ResponseState.ADDRESS_EDITED)
                else -> Flowable.just(ResponseState.ADDRESS_NOT_CHANGED)
            }
        }
    }

    private fun updateDefault(address: ApiAddress): Flowable<ResponseState> {
        // Precondition: address.id must be non-null, or the !! throws a NullPointerException.
        return setDefaultAddress(AddressDefault(address.id!!, true)).flatMap {
            when {
                it.success -> Flowable.just(ResponseState.SET_AS_DEFAULT)
                else -> Flowable.just(ResponseState.NOT_SET_AS_DEFAULT)
            }
        }
    }

    private fun restoreState() {
        // Any read or parse failure leaves state null and every field falls back to its default
        // below; a missing file is expected on first launch and is not reported, while other
        // failures are recorded in Crashlytics.
        val state = try {
            val jsonReader = fileCryptoHelper.getEncryptedFileReader(FILE_NAME_ADDRESS_REPOSITORY_STATE)
            Gson().fromJson(jsonReader, State::class.java)
        } catch (t: Throwable) {
            if (t !is FileNotFoundException) {
                FirebaseCrashlytics.getInstance().recordException(t)
            }
            null
        }

        currentProposedAddresses = state?.getCurrentProposedAddresses() ?: listOf()
        currentAddress = state?.getCurrentAddress() ?: ApiAddress()
        temporaryAddress = state?.getTemporaryAddress() ?: ApiAddress()
        currentNotes = state?.getCurrentNotes() ?: ""

        // Assigning through the property also runs the logging setter of currentRestaurant.
        currentRestaurant = state?.getCurrentRestaurant()
        currentDeliveryType = state?.getCurrentDeliveryType() ?: DeliveryType.DELIVERY

        Timber.i("AddressRepository.restoreState(), currentRestaurant has value: ${currentRestaurant != null}")
    }

    /**
     * Must be called explicitly to persist; it writes only the six fields held by State and
     * overwrites the previous encrypted file.
     */
    fun saveState() {
        val state =
                State(currentProposedAddresses,
                        currentAddress,
                        temporaryAddress,
                        currentNotes,
                        currentRestaurant,
                        currentDeliveryType)
        fileCryptoHelper.saveJson(FILE_NAME_ADDRESS_REPOSITORY_STATE, state)

        Timber.i("AddressRepository.saveState(), currentRestaurant has value: ${currentRestaurant != null}")
    }

    /**
     * Gson reads and writes this class by its field names, so renaming or removing a field stops
     * existing saved files from restoring that value.
     */
    private class State(
            private val currentProposedAddresses: List<ApiAddress>,
            private val currentAddress: ApiAddress,
            private val temporaryAddress: ApiAddress,
            private val currentNotes: String,
            private val currentRestaurant: Restaurant?,
            private val currentDeliveryType: DeliveryType,
    ) {
        fun getCurrentProposedAddresses(): List<ApiAddress> {
            return currentProposedAddresses
        }

        fun getCurrentAddress(): ApiAddress {
            return currentAddress
        }

        fun getTemporaryAddress(): ApiAddress {
            return temporaryAddress
        }

        fun getCurrentNotes(): String {
            return currentNotes
        }

        fun getCurrentRestaurant(): Restaurant? {
            return currentRestaurant
        }

        fun getCurrentDeliveryType(): DeliveryType {
            return currentDeliveryType
        }
    }

}
