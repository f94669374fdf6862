/*
 * Keeps the basket summary screen's list of rows in step with the order basket held by
 * RestaurantRepository, and carries the user's edits back into that basket. When cancelPromo's
 * flowable emits, the init block subscribes to the basket so that each change looks up upsell
 * products, stores them and rebuilds the rows into screenItems. generateBasketItems reads the
 * basket, recommended products, the delivery row, the promo code and the fields for the chosen
 * delivery type, and builds the rows in a fixed order. Delivery-time checks use a window taken
 * from the restaurant's first open-hours entry and its meal preparation time. A ticker started by
 * startUpdateDeliveryTime keeps the basket's time inside that window, and most setters write into
 * the basket and then call publishBasketUpdate.
 */
package pl.evtario.pizzahut.ui.basket

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.BasketPosition
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.OptionProductItem
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.PromoCodeResponse
import pl.evtario.pizzahut.api.Restaurant
import pl.evtario.pizzahut.api.RestaurantOpenHours
import pl.evtario.pizzahut.api.UpsellType
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.basket.binders.BasketScreenItemCarNo
import pl.evtario.pizzahut.ui.basket.binders.BasketScreenItemDineIn
import pl.evtario.pizzahut.ui.basket.binders.BasketScreenItemDineInGarden
import pl.evtario.pizzahut.ui.basket.binders.DineInFieldType
import pl.evtario.pizzahut.ui.basket.binders.TAKEOUT_OPTION
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItem
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemDelivery
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemGroupBottom
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemGroupLabel
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemGroupTop
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemOthers
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemPrice
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemProduct
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemPromoCode
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemRecommended
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemRemoveAll
import pl.evtario.pizzahut.ui.basket.lib.BasketPriceAndDisount
import pl.evtario.pizzahut.ui.basket.lib.DeliveryTimeConstraints
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.getString
import timber.log.Timber

/**
 * Works on state owned by the repositories. The Application is used only to read string and
 * integer resources.
 */
class BasketSummaryViewModel(val restaurantRepository: RestaurantRepository,
                             private val addressRepository: AddressRepository,
                             private val sessionRepository: SessionRepository,
                             private val userProfileRepository: UserProfileRepository,
                             private val analyticsHelper: AnalyticsHelper,
                             val app: Application
                           ) : ViewModel() {
    /**
     * Set from the current menu in the init block and stays null until the menu emits.
     */
    var festivalCategoryId:Int? = null
    /**
     * Text typed into the promo field. When it is not empty it is shown instead of the code stored
     * in the basket; cancelPromo and the clear-promo signal reset it to empty.
     */
    internal var promoCodeEdited = ""
    /**
     * Upsell products for the current basket. When the list is not empty, a recommended group is
     * added to the rows.
     */
    internal var recommended = listOf<ProductObject>()
    // Position just below the promo code row, counted while the items are generated.
    internal var promoCodeScreenPosition = 0
    // The restaurant the basket is ordered from.
    val vendor get() = addressRepository.currentRestaurant
    /**
     * Number of basket lines whose product the menu marks as festival. For example, 3 lines of
     * which 2 are festival pizzas give 2.
     */
    val festivalPizzaQty = MutableLiveData<Int>()
    /**
     * Holds the latest delivery row. generateBasketItems calls publishDeliveryUpdate before it
     * reads value, so the subject always has a value at that point.
     */
    val delivery = BehaviorSubject.create<BasketScreenItemDelivery>()
    /**
     * Declaration order matters here: generateBasketItems runs while the object is being built and
     * reads delivery, recommended and promoCodeEdited, so those properties must be declared above
     * this line.
     */
    val screenItems = BehaviorSubject.createDefault(generateBasketItems())
    /**
     * Messages for the UI to show, such as the one posted when a promo code is cleared.
     */
    val error = MutableLiveData<String>()

    /**
     * Disposed together in onCleared.
     */
    internal var disposables = mutableListOf<Disposable>()
    /**
     * Starts as an already disposed handle, so stopUpdateDeliveryTime and onCleared can dispose it
     * before the ticker has ever run.
     */
    private var updateDeliveryTimeDisposable: Disposable = Disposables.disposed()
    /**
     * Assigned at the end of init and recomputed when checkRestaurantUpToDate loads a fresh
     * restaurant.
     */
    private var deliveryTimeConstraints: DeliveryTimeConstraints
    init {
        // A true value clears both the typed code and the code stored in the basket, then posts a
        // message saying the cart does not meet the promo rules.
        restaurantRepository.clearPromoCodeView.subscribe {
          if(it){
              promoCodeEdited= ""
              restaurantRepository.orderBasket.value!!.basket.clearPromoCode()
              error.value = getString(R.string.your_cart_doent_meet_the_promo_rules)
          }
        }
        // Runs only when a basket with lines already exists, and counts the lines again on each
        // menu emission.
        restaurantRepository.orderBasket.value?.basket?.basketLines?.let { basketLines->
            restaurantRepository.getCurrentMenu().subscribe {menu->
                festivalCategoryId = menu.menu.festivalCategoryId
                val f = festivalPizzaQty.value
                val newF = basketLines.filter { menu.menu.isFestival(it.product.id) }.size
                // Posts the count only when it differs from the current value, so observers are
                // not woken for an unchanged number.
                if(f==null||f!=newF)
                festivalPizzaQty.value = basketLines.filter { menu.menu.isFestival(it.product.id) }.size
            }
        }
        // cancelPromo clears any active promo first. The basket subscriptions are set up only
        // after its flowable emits.
        cancelPromo().subscribe {
            disposables.add(restaurantRepository.orderBasket
                .toFlowable(BackpressureStrategy.LATEST)
                .map {
                    it.basket.basketLines
                }
                .subscribe {
                })
            // LATEST keeps only the newest basket when the chain is busy. switchMap drops an
            // upsell lookup still in flight, so recommended always matches the latest basket.
            disposables.add(
                restaurantRepository.orderBasket
                    .toFlowable(BackpressureStrategy.LATEST)
                    .switchMap {
                        restaurantRepository.getValidUpsellIds(UpsellType.PRODUCT_BASKET)

                    }
                    .switchMap {
                        restaurantRepository.getUpsellProducts(it)
                    }
                    .subscribe {
                        recommended = it
                        updateScreenItems()
                    })
            // Restores the typed code from the code stored in the basket, or empty when there is
            // none.
            promoCodeEdited =
                restaurantRepository.orderBasket.value!!.basket.promoCodeOrNull ?: ""
        }
        // Throws IllegalStateException when no restaurant is selected, so this view model needs a
        // current restaurant before it is created.
        deliveryTimeConstraints = calculateDeliveryTimeConstraints()
    }


    /**
     * Returns the repository's subject itself, so callers can read value and also see later
     * totals.
     */
    fun getTotalPrice(): BehaviorSubject<BasketPriceAndDisount> {
        return restaurantRepository.orderTotalPrice
    }
    fun getMinOrderValue(): BigDecimal {
        return restaurantRepository.getMinOrderValue()
    }

    fun getUserName() = sessionRepository.getName()

    fun isLoggedInByMail() = sessionRepository.isLoggedInByMail()

    fun isLoggedIn() = sessionRepository.isLoggedIn()

    /**
     * Wraps the profile in Lce states, fetches it on the io scheduler and delivers it on the main
     * thread.
     */
    fun getProfile(): Flowable<Lce<UserProfile>> {
        return userProfileRepository.getUserProfile()
            .lce()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Rebuilds the whole row list and pushes it to observers of screenItems.
     */
    internal fun updateScreenItems() {
        screenItems.onNext(generateBasketItems())
    }

    /**
     * Builds the rows in this order: the product section, recommended products, the remove-all
     * row, delivery, promo code, then the fields that depend on the delivery type.
     */
    private fun generateBasketItems(): List<BasketScreenItem> {
        val items = mutableListOf<BasketScreenItem>()

        addItemsSectionTop(items)
        val b=   restaurantRepository.orderBasket
            .value
            .basket
            .basketLines.

            toMutableList()
        // Lines whose first hint code is "ProductNotExistInRestaurant" are hidden. Sorting on a
        // boolean puts false first, and the sort keeps the original order otherwise, so
        // delivery-fee products move after all other products.
        b.filter { it.hints?.firstOrNull()?.code!="ProductNotExistInRestaurant" }.sortedBy {
            it.product.isFeeDelivery()
        } .forEachIndexed { index, basketPosition ->
            addItemTop(items)
            // isFirst marks only the first row that is shown, after filtering and sorting.
            val itemProduct = createBasketItemFrom(
                basketPosition,isPromoCodeProduct = basketPosition.product.promoCodeProduct ,
                isFirst = index==0
            )
            items.add(itemProduct)
            addItemBottom(items)
        }
        addItemsSectionBottom(items)

        // Recommended products are wrapped in their own group top and bottom rows.
        if (recommended.isNotEmpty()) {
            items.add(BasketScreenItemGroupTop())
            val title = getString(R.string.basket_summary_recommended_label)
            items.add(BasketScreenItemGroupLabel(title))
            recommended.forEach {
                items.add(BasketScreenItemRecommended(it))
            }

            items.add(BasketScreenItemGroupBottom())
        }


        items.add(BasketScreenItemRemoveAll)
        // Must run before the next line: on the very first build the delivery subject has no value
        // until this call pushes one.
        publishDeliveryUpdate()
        items.add(delivery.value as BasketScreenItem)
        // A code typed by the user wins over the code stored in the basket.
        val promoCode = when {
            promoCodeEdited.isNotEmpty() -> promoCodeEdited
            else -> restaurantRepository.orderBasket
                .value
                .basket
                .promoCodeOrNull
        }
        // The code counts as verified whenever the repository holds a current promo.
        val promoVerified = restaurantRepository.currentPromo != null
        items.add(BasketScreenItemPromoCode(promoCode?:"", promoVerified, isExpressDineIn()))
        // The count includes the promo row, so it equals the index of the next row. For example, a
        // promo row at index 8 gives 9.
        promoCodeScreenPosition = items.size
        val tmpCode =   restaurantRepository.orderBasket.value.takeAwayPass
        val dineInTableNr = restaurantRepository.orderBasket.value!!.tableNo
        val dineInGuestCount = restaurantRepository.orderBasket.value!!.guestCount
        val orderBasket = restaurantRepository.orderBasket.value

        // The others row appears for takeaway, takeout and express dine-in orders.
        val showOthers =  orderBasket.deliveryType == DeliveryType.TAKEAWAY || orderBasket.deliveryType == DeliveryType.TAKEOUT|| isExpressDineIn()
        if(showOthers){
            items.add(BasketScreenItemOthers(showOthers, tmpCode, isExpressDineIn() ))
        }
        // Ordinary dine-in orders get table and guest-count fields, plus a garden toggle when the
        // restaurant offers a garden. Null values are shown as empty text.
        if(orderBasket.deliveryType == DeliveryType.DINE_IN && !isExpressDineIn()){
           if( isGardenAvailable()){
               items.add(BasketScreenItemDineInGarden(addressRepository.dineInGarden))
           }
            items.add(BasketScreenItemDineIn(DineInFieldType.TABLE_NR, dineInTableNr?.toString() ?:""))
            items.add(BasketScreenItemDineIn(DineInFieldType.GUEST_COUNT, dineInGuestCount?.toString() ?:""))
        }
        // A car-number row is added only when the pick-up type is ON_PARKING. A pick-up type that
        // was never set counts as IN_RESTAURANT.
        val showCarNo =  (orderBasket.deliveryType == DeliveryType.TAKEAWAY|| orderBasket.deliveryType == DeliveryType.TAKEOUT || isExpressDineIn()) &&
                (addressRepository.takeAwayPickUpType?: TAKEOUT_OPTION.IN_RESTAURANT)== TAKEOUT_OPTION.ON_PARKING
        if(showCarNo){
            items.add(BasketScreenItemCarNo(showCarNo, addressRepository.carNo?:""))
        }
        return items
    }

    /**
     * A dine-in order at a restaurant that reports isExpress. With no current restaurant this is
     * false.
     */
    fun isExpressDineIn() = addressRepository.currentDeliveryType== DeliveryType.DINE_IN&&
            (addressRepository.currentRestaurant?.isExpress()?:false)
    /**
     * True only when the restaurant has a filter with key "garden" whose available is exactly
     * true; a null available counts as false.
     */
    fun isGardenAvailable():Boolean{
        return addressRepository.currentRestaurant?.filters?.find {
            it.key == "garden" && it.available == true
        }!=null
    }

    /**
     * Opens the product section with a group top row that uses the default margin;
     * addItemsSectionBottom closes it.
     */
    private fun addItemsSectionTop(items: MutableList<BasketScreenItem>) {
        items.add(
                BasketScreenItemGroupTop(R.dimen.default_margin)
        )
    }

    private fun addItemTop(items: MutableList<BasketScreenItem>) {
    }

    private fun addItemBottom(items: MutableList<BasketScreenItem>) {
    }

    private fun addItemsSectionBottom(items: MutableList<BasketScreenItem>) {
        items.add(BasketScreenItemGroupBottom(R.dimen.default_margin))
    }



    /**
     * The subname joins the product description and the formatted line price. A description
     * "Large" gives "Large, " followed by the price, and an empty description gives the price
     * alone. The row cannot be modified when the product is a delivery fee or a box product.
     * Toppings are the names of the default items in the product's topping options, or an empty
     * list when the product has no config.
     */
    private fun createBasketItemFrom(position: BasketPosition, isPromoProduct: Boolean = false, isPromoCodeProduct: Boolean = false, isFirst:Boolean = false): BasketScreenItemProduct {
        return BasketScreenItemProduct(
                uuid = position.uuid,
                name = position.product.name,
                subname ="${position.describeProduct(true).let{ if(it.isNotEmpty()) "$it, " else it}}${position.positionPrice?.formatPriceWithCurrency()}" ,
                quantity = position.quantity,
                isPromoProduct = isPromoProduct,
                isPromoCodeProduct = isPromoCodeProduct,
                isUnmodifiable = position.product.isFeeDelivery() || restaurantRepository.isBoxProduct(position.product.id),
                quantityDisabled = isPromoProduct || position.product.isQuantityChangeDisabled(),
                    isFirst = isFirst,
                toppings = position.product.productConfig
                        ?.filter { position.product.isToppingOption(it.optionId) }
                        ?.map { it.availableItems?: emptyList<OptionProductItem>() }
                        ?.flatten()
                        ?.filter { it.isDefault }
                        ?.map { it.name }
                        ?: emptyList()
        )
    }

    /**
     * Builds a price row that carries the line's pay-by-points flag and whether the restaurant
     * accepts payment in points.
     */
    private fun createPriceItemFrom(position: BasketPosition): BasketScreenItemPrice {

        return BasketScreenItemPrice(
            uuid = position.uuid,
            price = position.formatPriceWithSymbol(),
            payByPoints =  position.payByPoints,
            isPayByPointsAvailable = restaurantRepository.isPayByPointsAvailable()
        )
    }

    fun clearBasket() {
        restaurantRepository.clearBasket()
    }

    /**
     * Stops both the basket subscriptions and the delivery-time ticker.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.forEach { it.dispose() }
        updateDeliveryTimeDisposable.dispose()
    }

    /**
     * Both quantity actions return the repository result wrapped in Lce states for the UI.
     */
    fun removeProduct(data: BasketScreenItemProduct): Flowable<Lce<Int>> {
        return restaurantRepository.removeBasketItem(data.uuid).lce()
    }

    fun decreaseQuantityProduct(data: BasketScreenItemProduct): Flowable<Lce<Unit>> {
        return restaurantRepository.decreaseBasketItems(data.uuid).lce()
    }

    fun increaseQuantityProduct(data: BasketScreenItemProduct): Flowable<Lce<Unit>> {
        val basketPosition = restaurantRepository.getProductFromBasketByUuid(
                data.uuid
        )
        // When the repository reports extras for this position, a new draft of the same product is
        // created and added as its own position; otherwise the quantity of the existing line is
        // raised. addCurrentBasketPositionToBasket adds whatever draft is current, so the draft
        // must be created first.
        return if (restaurantRepository.hasProductExtrasInBasket(basketPosition) != null) {
            basketPosition?.let {
                restaurantRepository.createBasketPositionDraftFor(basketPosition.product)
            }
            restaurantRepository.addCurrentBasketPositionToBasket().lce()
        } else {
            restaurantRepository.increaseBasketItems(data.uuid).lce()
        }
    }

    fun setPayByPoints(uuid: UUID, payByPoints: Boolean){
        restaurantRepository.setPayByPoints(uuid,payByPoints)
    }

    /**
     * The edit draft must exist before the analytics call, which reads its product.
     */
    fun setProductToEdit(data: BasketScreenItemProduct) {
        restaurantRepository.createBasketPositionDraftToEdit(data.uuid)
        analyticsHelper.viewItem(restaurantRepository.basketPositionDraft.value.product)
    }

    val currentDeliveryType get() = addressRepository.currentDeliveryType


    /**
     * Creates a draft for the upsell product and then adds it, in the same order as
     * increaseQuantityProduct.
     */
    fun addUpsellToBasket(item: ProductObject): Flowable<Lce<Unit>> {
        restaurantRepository.createBasketPositionDraftFor(item)
        return restaurantRepository.addCurrentBasketPositionToBasket().lce()
    }

    /**
     * Returns an error message when the picked time falls outside the window. Otherwise it stores
     * the time as H:mm, for example 9 and 5 become "9:05", publishes the basket update and returns
     * null.
     */
    fun onDeliveryTimeSet(hourOfDay: Int, minute: Int): String? {
        val constraintError = validateDeliveryTime(hourOfDay, minute)
        if (constraintError != null) return constraintError

        val timeBuild = StringBuilder().apply {
            append(hourOfDay)
            append(":")
            append(if(minute >= 10) minute else "0$minute")
        }
        restaurantRepository.orderBasket.value.deliveryTime = timeBuild.toString()
        restaurantRepository.publishBasketUpdate()
        return null
    }

    /**
     * Uses only the first open-hours entry. With no entries both bounds fall at time zero, so the
     * earliest time (now plus prep time) comes after the latest and the restaurant is treated as
     * closed.
     */
    private fun calculateDeliveryTimeConstraints(): DeliveryTimeConstraints {
        val restaurant = addressRepository.currentRestaurant ?: throw IllegalStateException()
        val openHours = restaurant.openHours.firstOrNull() ?: RestaurantOpenHours(
                openFrom = Date(0), openTo = Date(0)
        )
        return DeliveryTimeConstraints(
                minDate = openHours.openFrom.time,
                maxDate = openHours.openTo.time,
                minTimeOffset = restaurant.prepareMealTime
        )
    }

    /**
     * The first tick fires at once and later ticks every 10 seconds, on the main thread.
     */
    fun startUpdateDeliveryTime() {
        updateDeliveryTimeDisposable = Flowable.interval(0, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateDeliveryTime()
                }
    }

    fun stopUpdateDeliveryTime() {
        updateDeliveryTimeDisposable.dispose()
    }

    /**
     * Places the basket's hour and minute on the opening day, or on the next day if that falls
     * before opening time. If the window is open and the time is too early, it moves up to the
     * earliest allowed time; for example, a basket time of "18:00" with an earliest time of 18:40
     * becomes "18:40". If the window is closed, the closed text is stored. An empty time falls
     * back to the earliest time.
     */
    private fun updateDeliveryTime() {
        val now = Calendar.getInstance()
        now.timeInMillis = deliveryTimeConstraints.minDate
        val (newHour, newMinute) = getDeliveryTime()
        if (newHour != null && newMinute != null) {
            now[Calendar.HOUR_OF_DAY] = newHour
            now[Calendar.MINUTE] = newMinute
        }
        if (now.timeInMillis < deliveryTimeConstraints.minDate) {
            now.add(Calendar.DAY_OF_YEAR, 1)
        }

        val basket = restaurantRepository.orderBasket.value

        val minDate = getDeliveryTimeMin()
        val maxDate = getDeliveryTimeMax()
        if (minDate <= maxDate) {
            if (now < minDate) {
                basket.deliveryTime = formatTime(minDate.time)
            }
        }
        else {
            basket.deliveryTime = getString(R.string.now_closed)
        }
        if (basket.deliveryTime.isNullOrEmpty()) {
            basket.deliveryTime = formatTime(minDate.time)
        }

        restaurantRepository.publishBasketUpdate()
    }

    /**
     * Checks are made in order: closed, too early, too late. For example, with opening hours
     * 11:00–22:00 and a 30-minute prep time, picking 10:00 places it on the next day because it is
     * before opening time, so it passes 22:30 and gets the too-late message with "22:30".
     */
    private fun validateDeliveryTime(newHour: Int, newMinutes: Int): String? {
        val minDate = getDeliveryTimeMin()
        val maxDate = getDeliveryTimeMax()

        val deliveryTime = Calendar.getInstance().apply {
            timeInMillis = deliveryTimeConstraints.minDate
            clear(Calendar.SECOND)
            clear(Calendar.MILLISECOND)
            set(Calendar.HOUR_OF_DAY, newHour)
            set(Calendar.MINUTE, newMinutes)
        }.also {
            if (it.timeInMillis < deliveryTimeConstraints.minDate) {
                it.add(Calendar.DAY_OF_YEAR, 1)
            }
        }

        return when {
            minDate > maxDate -> getString(R.string.time_picking_restaurant_closed)
            deliveryTime < minDate -> getString(R.string.time_picking_to_early, formatTime(minDate.time))
            deliveryTime > maxDate -> getString(R.string.time_picking_to_late, formatTime(maxDate.time))
            else -> null
        }
    }


    /**
     * Returns the later of now plus prep time and opening time plus prep time, with seconds
     * cleared. For example, opening at 12:00, prep time 45 and the time now 13:10 give max(13:55,
     * 12:45) = 13:55.
     */
    private fun getDeliveryTimeMin(): Calendar {
        val minDate = Calendar.getInstance().apply {
            clear(Calendar.SECOND)
            clear(Calendar.MILLISECOND)
            add(Calendar.MINUTE, deliveryTimeConstraints.minTimeOffset)
        }
        val minDateConfig = Calendar.getInstance().apply {
            timeInMillis = deliveryTimeConstraints.minDate
            clear(Calendar.SECOND)
            clear(Calendar.MILLISECOND)
            add(Calendar.MINUTE, deliveryTimeConstraints.minTimeOffset)
        }
        return when {
            minDate > minDateConfig -> minDate
            else -> minDateConfig
        }
    }

    /**
     * Closing time plus prep time. Seconds are not cleared here.
     */
    private fun getDeliveryTimeMax() = Calendar.getInstance().apply {
        timeInMillis = deliveryTimeConstraints.maxDate
        add(Calendar.MINUTE, deliveryTimeConstraints.minTimeOffset)
    }

    /**
     * For example, closing at 22:00 with a 30-minute prep time gives a latest time of 22:30. At
     * 21:50 the earliest time is 22:20, so this returns false; at 22:05 it is 22:35, so it returns
     * true.
     */
    fun isAfterCloseHour(): Boolean {
        val minDate = getDeliveryTimeMin()
        val maxDate = getDeliveryTimeMax()

        return (minDate > maxDate)
    }

    /**
     * Compares the time now with the raw opening hours, without the prep time and with strict
     * bounds. A restaurant closed all day is never open.
     */
    fun isRestaurantOpen(): Boolean {
        val now = Calendar.getInstance().apply {
            clear(Calendar.SECOND)
            clear(Calendar.MILLISECOND)
        }
        val openFrom = Calendar.getInstance().apply {
            timeInMillis = deliveryTimeConstraints.minDate
        }
        val openTo = Calendar.getInstance().apply {
            timeInMillis = deliveryTimeConstraints.maxDate
        }
        val isOpen = (now > openFrom) && (now < openTo)
        return !isClosedAllDay() && isOpen
    }
    fun isClosedAllDay():Boolean{
      return  addressRepository.currentRestaurant?.closeAllDay==true
    }
    /**
     * Locale.ROOT keeps the digits ASCII. H gives no leading zero for the hour, so 9:05 is
     * formatted as "9:05".
     */
    private fun formatTime(time: Date): String {
        return SimpleDateFormat("H:mm", Locale.ROOT).format(time)
    }

    /**
     * "18:30" gives (18, 30). A null time, a text that is not numeric or a missing part gives
     * (null, null), because every exception is caught.
     */
    fun getDeliveryTime(): Pair<Int?, Int?> = try {
        val tmpTime =  restaurantRepository.orderBasket.value.deliveryTime?.split(":")
        try {
            Pair((tmpTime?.get(0) ?: "").toInt(), (tmpTime?.get(1) ?: "").toInt())
        }
        catch (ex: Throwable) {
            Pair(null, null)
        }
    }
    catch (ex: Throwable) {
        Pair(null, null)
    }


    fun getDeliveryAddress(): ApiAddress? {
        return restaurantRepository.orderBasket.value!!.deliveryAddress
    }

    /**
     * Submits on the io scheduler and delivers the Lce states on the main thread.
     */
    fun onPromoCodeSubmit(code: String): Flowable<Lce<PromoCodeResponse>> {
        return restaurantRepository.submitPromoCode(code)
                .lce()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getPromoCode(): String? {
        return restaurantRepository.orderBasket.value?.basket?.promoCodeOrNull
    }

    /**
     * Stores the text only; the rows are not rebuilt here.
     */
    fun onPromoCodeEdited(s: String) {
       promoCodeEdited = s
    }


    fun getCarNo()=   addressRepository.carNo

    fun setCarNo(value:String?){
        addressRepository.carNo = value
    }

    /**
     * Empty when no takeaway pass is set. The setter writes to the basket without publishing an
     * update.
     */
    fun getTakeawayCode() = restaurantRepository.orderBasket.value.takeAwayPass ?: ""

    fun setTakeawayCode(value: String) {
        restaurantRepository.orderBasket.value.takeAwayPass = value
    }

    fun getDineInTableNr()= restaurantRepository.orderBasket.value.tableNo
    /**
     * Publishes only when the value actually changes, so typing the same table number does not
     * start another update cycle.
     */
    fun setDineInTableNr(value: Int?) {
        if(restaurantRepository.orderBasket.value.tableNo!=value) {
            restaurantRepository.orderBasket.value.tableNo = value
            Timber.e("dineInTableNr")
            restaurantRepository.publishBasketUpdate()
        }
    }
    fun getDineInGuestCount()= restaurantRepository.orderBasket.value!!.guestCount
    /**
     * Same change check as the table number.
     */
    fun setDineInGuestCount(value: Int?) {
        if(restaurantRepository.orderBasket.value!!.guestCount!=value) {
            restaurantRepository.orderBasket.value!!.guestCount = value
            Timber.e("dineInGuestCount")
            restaurantRepository.publishBasketUpdate()
        }
    }
    /**
     * Index of the first promo product row in the current list, or -1 if there is none.
     */
    fun getPromoCodeScreenPosition() =
        screenItems.value.indexOfFirst {
        it is BasketScreenItemProduct && it.isPromoProduct
    }

    /**
     * Clears the typed code right away, whatever the repository call returns.
     */
    fun cancelPromo(): Flowable<Lce<Unit>> {
        promoCodeEdited = ""
        return restaurantRepository.cancelPromo().lce()
    }
    /**
     * Takeaway always passes. A CLAIM promo compares the price before discount, other orders the
     * discounted price. For example, with a minimum of 30, a raw price of 35 and a discounted
     * price of 28, a CLAIM order passes and any other fails.
     */
    fun minOrderPriceReached():Boolean{
        return if(restaurantRepository.orderBasket.value!!.deliveryType== DeliveryType.TAKEAWAY){
            true
        }else{
            (if (restaurantRepository.currentPromo?.type== "CLAIM"){
                getTotalPrice().value!!.rawPrice
            }else{
                getTotalPrice().value!!.withDiscount
            }) >=
                    restaurantRepository.getMinOrderValue()
        }
    }

    fun exitEditProductMode() {
        restaurantRepository.currentEditedProductUuid = null
    }

    /**
     * A valid cached restaurant is emitted directly as data with no loading state. Otherwise the
     * restaurant is fetched by id, stored with a fresh timestamp, and the delivery window and time
     * are recomputed. With no restaurant selected it emits an UNKNOWN error.
     */
    fun checkRestaurantUpToDate(): Flowable<Lce<Restaurant>> {
        val currentSelectedRestaurant = addressRepository.currentRestaurant
        return if (currentSelectedRestaurant != null) {
            if (addressRepository.currentRestaurantIsValid()) {
                return Flowable.just(Lce.data(currentSelectedRestaurant))
            } else {
                return addressRepository.getRestaurantById(currentSelectedRestaurant.id)
                        .doOnNext {
                            addressRepository.currentRestaurant = it
                            addressRepository.currentRestaurantTimestamp = System.currentTimeMillis()
                            deliveryTimeConstraints = calculateDeliveryTimeConstraints()
                            updateDeliveryTime()
                        }
                        .lce()
            }
        } else {
            Flowable.just(Lce.error(ErrorType.UNKNOWN))
        }
    }

    fun getCurrentRestaurantCity(): String {
        return addressRepository.currentRestaurant?.addressCity ?: ""
    }


    /**
     * Builds the delivery row and pushes it into delivery. As a side effect it may store a pick-up
     * type in the address repository.
     */
    fun publishDeliveryUpdate() {
        val orderBasket =restaurantRepository.orderBasket.value
        // Restaurants whose id equals the drive-thru-only resource get ON_PARKING. Every other
        // restaurant keeps the stored pick-up type, IN_RESTAURANT until the user picks one.
        val tAwayCurr = if(addressRepository.currentRestaurant?.id ==app.resources.getInteger(R.integer.only_drive_thru_restaurants_ids)){
            TAKEOUT_OPTION.ON_PARKING
        }else {
            addressRepository.takeAwayPickUpType = addressRepository.takeAwayPickUpType ?: TAKEOUT_OPTION.IN_RESTAURANT
            addressRepository.takeAwayPickUpType!!
        }
        // Express dine-in is shown as takeaway. deliveryType must already be set on the basket.
        val deliveryItem =
                BasketScreenItemDelivery(if(isExpressDineIn()) DeliveryType.TAKEAWAY else orderBasket.deliveryType!!, orderBasket.deliveryTime ?: "", addressRepository.currentAddress, addressRepository.currentRestaurantAddress,
                         restaurantRepository.getMinOrderValue(),addressRepository.currentRestaurant?.closeAllDay?:false,driveThruAvailable(),
                        tAwayCurr,addressRepository.currentRestaurant?.let { it.id ==app.resources.getInteger(R.integer.only_drive_thru_restaurants_ids)} ?: false,
                    isExpressDineIn()
                )
        driveThruAvailable()
        // Stores ON_PARKING for the drive-thru-only restaurant, so later rows, such as the
        // car-number check, see that pick-up type.
        if(addressRepository.currentRestaurant?.id ==app.resources.getInteger(R.integer.only_drive_thru_restaurants_ids)){
                        addressRepository.takeAwayPickUpType = TAKEOUT_OPTION.ON_PARKING
        }
        delivery.onNext(deliveryItem)
    }

    /**
     * Publishing the basket update lets observers rebuild the rows with the new pick-up type.
     */
    fun setTakeAwayPickUpType(type: TAKEOUT_OPTION) {
        addressRepository.takeAwayPickUpType = type
        restaurantRepository.publishBasketUpdate()
    }

    fun setDineInGarden(dineInGarden: Boolean) {
        addressRepository.dineInGarden = dineInGarden
        Timber.e("setDineInGarden ${ addressRepository.dineInGarden }")
        restaurantRepository.publishBasketUpdate()
    }
    /**
     * True when the restaurant's first "driveThru" filter is available and the order is takeaway,
     * takeout or express dine-in.
     */
    fun driveThruAvailable():Boolean{
        val restaurantFilter = addressRepository.currentRestaurant?.filters?.firstOrNull{
            it.key=="driveThru"
        }
        return (restaurantFilter?.available ?:false)&&(addressRepository.currentDeliveryType == DeliveryType.TAKEAWAY || addressRepository.currentDeliveryType == DeliveryType.TAKEOUT || isExpressDineIn())
    }
    /**
     * Writes straight into the current address without publishing a basket update.
     */
    fun setApartmentNo(houseNo: String) {
         addressRepository.currentAddress.apartNumber = houseNo
    }

}
