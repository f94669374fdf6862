/*
 * Keeps one in-progress order session: the basket, the product being configured, the promo code
 * and guest details. These live in RxJava subjects and plain fields and are saved to an encrypted
 * file. Menus are loaded per restaurant and delivery type, shared between concurrent subscribers
 * and cached for five minutes. Most basket changes follow one path: deep-copy the current basket,
 * change the copy, send it to the order service's evaluate call, then emit the server's basket on
 * orderBasket. Every orderBasket emission is observed from init to recompute orderTotalPrice and
 * drop upsell products whose rules no longer pass.
 */
package pl.evtario.pizzahut.repository

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.FileNotFoundException
import java.math.BigDecimal
import java.util.Calendar
import java.util.UUID
import org.reactivestreams.Publisher
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.Agreements
import pl.evtario.pizzahut.api.ApiAddress
import pl.evtario.pizzahut.api.Basket
import pl.evtario.pizzahut.api.BasketPosition
import pl.evtario.pizzahut.api.Category
import pl.evtario.pizzahut.api.Customer
import pl.evtario.pizzahut.api.DefaultRestaurantDetails
import pl.evtario.pizzahut.api.DeliveryProvider
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.Invoice
import pl.evtario.pizzahut.api.OrderBasketSubmit
import pl.evtario.pizzahut.api.OrderBasketSubmitResponse
import pl.evtario.pizzahut.api.OrderDetailsResponse
import pl.evtario.pizzahut.api.OrderEvaluate
import pl.evtario.pizzahut.api.OrderEvaluateResponse
import pl.evtario.pizzahut.api.OrderService
import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.api.ProductService
import pl.evtario.pizzahut.api.PromoCodeRequest
import pl.evtario.pizzahut.api.PromoCodeResponse
import pl.evtario.pizzahut.api.RestaurantMenu
import pl.evtario.pizzahut.api.RestaurantService
import pl.evtario.pizzahut.api.UpdateProductConfiguration
import pl.evtario.pizzahut.api.UpsellParameterName
import pl.evtario.pizzahut.api.UpsellType
import pl.evtario.pizzahut.crypto.FileCryptoHelper
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.ui.basket.binders.TAKEOUT_OPTION
import pl.evtario.pizzahut.ui.basket.lib.BasketPriceAndDisount
import pl.evtario.pizzahut.ui.payment.PaymentTypeView
import pl.evtario.pizzahut.util.compareTo
import pl.evtario.pizzahut.util.deepCopy
import pl.evtario.pizzahut.util.div
import pl.evtario.pizzahut.util.failFastOnDev
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.times
import timber.log.Timber

/**
 * Most methods read orderBasket.value!!, so a basket must exist before they are called, either
 * from restoreState or createEmptyOrderBasket.
 */
class RestaurantRepository(
    private val fileCryptoHelper: FileCryptoHelper,
    private val restaurantService: RestaurantService,
    private val addressRepository: AddressRepository,
    private val productService: ProductService,
    private val orderService: OrderService,
    private val orderRepository: OrderRepository,
    private val sessionRepository: SessionRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val app: Application
) {
    companion object {
        /**
         * 1000 * 60 * 5 = 300000 ms, so both the restaurant menu and the default menu are reused
         * for five minutes.
         */
        private const val CACHE_TIME = 1000 * 60 * 5L

        /**
         * The same name is used by restoreState to read and by saveState and clearState to write,
         * so all three work on one file.
         */
        const val FILE_NAME_RESTAURANT_REPOSITORY_STATE = "RestaurantRepository.state"
    }

    /**
     * Reset to false whenever a new draft is published and set to true once the server has
     * returned a configuration for the draft, letting ensureProductConfigLoaded skip repeated
     * uploads.
     */
    private var productConfigLoaded = false

    /**
     * Tied to one restaurant id and delivery type pair and replaced when either changes. Its
     * cachedMenu also feeds the synchronous readers (min order value, fee product, box products,
     * upsell pruning), which fall back to zero, false or no change while no menu has arrived.
     */
    private var menuService: MenuService? = null
    /**
     * Default-menu cache; a timestamp of 0 makes the cached value count as expired.
     */
    private var cachedDefaultMenu: RestaurantMenu? = null
    private var cachedDefaultMenuTimestamp = 0L

    var productForDelivery: ProductObject? = null

    /**
     * Snapshot written as JSON by saveState and read back by restoreState. paymentType and
     * currentGuestInvoice are not part of it, so they do not survive a restore.
     */
    private class State(
        val basketPositionDraft: BasketPosition?,
        val orderBasket: OrderBasketSubmit?,
        val orderTotalPrice: BasketPriceAndDisount?,
        val currentPromo: PromoCodeResponse?,
        val currentPromoProduct: BasketPosition?,
        val currentEditedProductUuid: UUID?,
        val currentGuestData: Guest?
    )

    /**
     * Guest checkout details. submitOrder turns name, telNo and email into a Customer, using empty
     * strings for nulls.
     */
    class Guest (
        val name: String?,
        val telNo: String?,
        val email:String?,
        val agreements: Agreements,
        val invoice: Invoice? = null
    )

    /**
     * Product being configured before it goes into the basket. A BehaviorSubject, so the latest
     * draft can be read synchronously through value and is replayed to new observers.
     */
    val basketPositionDraft = BehaviorSubject.create<BasketPosition>()
    /**
     * Current order. Methods either mutate its value in place and re-emit it through
     * publishBasketUpdate, or emit a copy holding the basket returned by evaluate; each emission
     * reruns the total calculation in init.
     */
    val orderBasket = BehaviorSubject.create<OrderBasketSubmit>()
    /**
     * Derived only from orderBasket in init; checkUpsellRules reads its value for
     * BASKET_TOTAL_GROSS rules.
     */
    val orderTotalPrice = BehaviorSubject.create<BasketPriceAndDisount>()

    /**
     * Emits true when evaluate drops the promo because the order fell below its minimal value. A
     * PublishSubject, so only observers subscribed at that moment see it.
     */
    val clearPromoCodeView: Subject<Boolean> = PublishSubject.create<Boolean>()

    /**
     * Read by the total calculation in init; when both percentage and amount are set, percentage
     * wins.
     */
    var currentPromo: PromoCodeResponse? = null
    /**
     * Added to the total separately from the basket lines, before any discount is applied.
     */
    var currentPromoProduct: BasketPosition? = null
    var paymentType: PaymentTypeView? = null
    var currentEditedProductUuid: UUID? = null
    var currentGuestData: Guest? = null
    /**
     * Not saved in State, so it starts as an empty Invoice after every restore.
     */
    var currentGuestInvoice: Invoice = Invoice()

    /**
     * restoreState runs before the subscription below, so a restored basket is replayed to that
     * subscriber at once and its total is computed immediately.
     */
    init {
        restoreState()

        orderBasket.map {
            var totalPrice = BigDecimal.ZERO
            // A line is left out of the total when its first hint has the code
            // ProductNotExistInRestaurant; later hints are not checked.
            it.basket.basketLines.forEach { item ->
                val disabledCode = item.hints?.firstOrNull()?.code
                if (disabledCode != "ProductNotExistInRestaurant") totalPrice = totalPrice.plus(item.positionPrice ?: BigDecimal.ZERO)
            }

            this.currentPromoProduct?.let { promoProduct -> totalPrice = totalPrice.plus(promoProduct.positionPrice ?: BigDecimal.ZERO) }

            // With no promo, or a promo with neither percentage nor amount, the discounted total
            // equals the full total and promoDetails stays empty.
            var totalWithDiscount = totalPrice
            var promoDetails = ""
            currentPromo?.let { promo ->
                val percentage = promo.percentage
                val amount = promo.amount

                if (percentage != null) {
                    // Percentage discount, e.g. total 80.00 with percentage 25 gives 80.00 * 75 /
                    // 100 = 60.00, shown as "25%". The percentage is truncated to an Int first.
                    totalWithDiscount = totalPrice * (100 - percentage.toInt()) / 100
                    promoDetails = percentage.toString() + "%"
                } else if (amount != null) {
                    // Amount discount, e.g. total 30.00 with amount 50.00 gives -20.00, which the
                    // next line raises to zero.
                    totalWithDiscount = totalPrice - amount

                    if (totalWithDiscount < 0) { totalWithDiscount = BigDecimal.ZERO }

                    promoDetails = amount.formatPriceWithCurrency()
                }
            }
            // The total is emitted before upsell pruning. If pruning removes lines, it re-emits
            // orderBasket and this calculation runs again on the smaller basket.
            orderTotalPrice.onNext(BasketPriceAndDisount(totalPrice, totalWithDiscount, promoDetails))
            it
        }.flatMap { removeInvalidUpsellProdsFromBasket().toObservable() }
        .subscribe {}
    }

    /**
     * A menu without categories yields an empty list.
     */
    fun getMenuCategories(defaultMenu: Boolean): Flowable<List<Category>> =
        getMenu(defaultMenu)
            .map { it.menu.categories ?: emptyList() }

    /**
     * Always taken from the current restaurant's menu, never from the default menu.
     */
    fun getAvailablePaymentTypes(): Flowable<List<String>> =
        getMenu(false)
            .map { it.availablePaymentTypes }

    fun getMenu(defaultMenu: Boolean): Flowable<RestaurantMenu> =
        if (defaultMenu) getDefaultMenu()
        else getCurrentMenu()

    /**
     * Three outcomes: a menu under five minutes old is returned directly; otherwise the existing
     * shared request is reused; if the restaurant or delivery type changed, a new MenuService
     * starts a new request. Restaurant and delivery type are read when this is called, not when
     * the result is subscribed.
     */
    fun getCurrentMenu(): Flowable<RestaurantMenu> {
        val restaurantId = addressRepository.currentRestaurantId
        val deliveryType = addressRepository.currentDeliveryType

        return if (menuService != null && menuService!!.restaurantId == restaurantId && menuService!!.deliveryType == deliveryType) {
            val cachedMenu = menuService!!.cachedMenu
            // E.g. a menu stored at time T counts as fresh up to and including T + 300000 ms.
            if (cachedMenu != null && cachedMenu.timestamp >= System.currentTimeMillis() - CACHE_TIME) {
                Timber.w("getCurrentMenu() returning cached menu")
                Flowable.just(cachedMenu.menu)
            } else {
                Timber.w("getCurrentMenu() returning shared api call")
                // All callers get the same shared Flowable, so concurrent subscribers wait on one
                // request. Once it has completed, a new subscriber to it starts a fresh
                // request.
                menuService!!.serviceFlowable
            }
        } else {
            // Replacing the MenuService drops the previous cache. Subscribers still attached to
            // the old flowable keep getting results from it.
            menuService = MenuService(restaurantService, restaurantId, deliveryType)
            Timber.w("getCurrentMenu() returning new api call")

            menuService!!.serviceFlowable
        }
    }

    /**
     * Always requests the DELIVERY menu. Unlike the current menu, these requests are not shared,
     * so two calls made before the first response each hit the service.
     */
    private fun getDefaultMenu(): Flowable<RestaurantMenu> =
        cachedDefaultMenu?.takeIf { System.currentTimeMillis() < (cachedDefaultMenuTimestamp + CACHE_TIME) }
            ?.let { Flowable.just(it) }
            ?: run {
                restaurantService
                    .getDefaultMenu(DeliveryType.DELIVERY)
                    .doOnNext {
                        // Runs upstream of subscribeOn, so the cache is written on an io thread.
                        cachedDefaultMenu = it
                        cachedDefaultMenuTimestamp = System.currentTimeMillis()
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }

    /**
     * Priority 1 maps to the big size label, 2 to medium, 3 to small; any other value gives an
     * empty string.
     */
    fun mapPriorityToSize(priority: Int): String {
        return when(priority) {
            1 -> app.getString(R.string.size_big)
            2 -> app.getString(R.string.size_medium)
            3 -> app.getString(R.string.size_small)
            else -> ""
        }
    }

    fun getDefaultRestaurantDetails(): Flowable<DefaultRestaurantDetails> =
        restaurantService.getDefaultRestaurant()
            .map { it.details }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Starts a fresh order from the address repository's current address, delivery type and
     * restaurant id, with all four agreements false. Clearing currentEditedProductUuid makes the
     * next addToBasket append instead of replacing a line. The emission resets the total through
     * init.
     */
    fun createEmptyOrderBasket() {
        val orderBasketSubmit = OrderBasketSubmit(Basket(),null, addressRepository.currentAddress, null, null, null, false
            , addressRepository.currentDeliveryType, null, null, null, addressRepository.currentRestaurantId, null, Agreements(false, false, false, false), "", null, null)
        orderBasketSubmit.basket.basketLines.forEach { position -> position.payByPoints = isPayByPointsAvailable() }
        orderBasket.onNext(orderBasketSubmit)
        currentEditedProductUuid = null
        Timber.i("New order created.")
    }

    /**
     * Paying by points is allowed only while sessionRepository reports a login.
     */
    fun isPayByPointsAvailable(): Boolean = sessionRepository.isLoggedIn()

    /**
     * Zero when no restaurant menu has been cached yet.
     */
    fun getMinOrderValue() = menuService?.cachedMenu?.menu?.minOrderValue ?: BigDecimal.ZERO

    /**
     * Each position starts with the product's own price and a fresh random UUID.
     */
    fun createBasketPosition(product: ProductObject): BasketPosition =
        BasketPosition(1, UUID.randomUUID(), null,
            null, product.price, product, null, null, null)

    /**
     * Publishes the draft and resets productConfigLoaded, so the next ensureProductConfigLoaded
     * uploads this product.
     */
    fun createBasketPositionDraftFor(product: ProductObject) {
        val basketPosition = createBasketPosition(product)
        basketPositionDraft.onNext(basketPosition)
        productConfigLoaded = false
    }

    /**
     * The draft takes the basket line's fields and a deepCopy of its product; the line itself
     * stays unchanged until addToBasket replaces it. currentEditedProductUuid records which line
     * to replace. An unknown uuid only triggers failFastOnDev and leaves all state as it was.
     */
    fun createBasketPositionDraftToEdit(uuid: UUID) {
        val currentBasketLine = orderBasket.value!!.basket.basketLines.firstOrNull { it.uuid == uuid }

        if (currentBasketLine != null) {
            val basketPosition = currentBasketLine.copy(
                product = currentBasketLine.product.deepCopy()
            )
            basketPositionDraft.onNext(basketPosition)
            currentEditedProductUuid = basketPosition.uuid
            productConfigLoaded = false
        } else {
            failFastOnDev()
        }
    }

    /**
     * Re-emits the same draft object so observers see changes made to it in place.
     */
    fun publishBasketPositionUpdate() {
        basketPositionDraft.onNext(basketPositionDraft.value!!)
    }

    /**
     * Re-emits the same basket object; this reruns the total calculation and upsell pruning in
     * init.
     */
    fun publishBasketUpdate() {
        orderBasket.onNext(orderBasket.value!!)
    }

    /**
     * On the first call for a draft, uploads its product and copies the returned productConfig
     * into the draft. Later calls emit the draft's product directly until a new draft resets the
     * flag. On the upload path the emitted value is the server's product, not the draft's.
     */
    fun ensureProductConfigLoaded(): Flowable<ProductObject> {
        if (productConfigLoaded) return Flowable.just(basketPositionDraft.value!!.product)
        else {
            return uploadProductConfiguration(basketPositionDraft.value!!.product).doOnNext {
                if (it != null) {
                    basketPositionDraft.value!!.product.productConfig = it.productConfig
                    productConfigLoaded = true
                }
            }
        }
    }

    /**
     * Needs an order basket, whose restaurant id and delivery type go with the request. With
     * reduce true, clearUnusedNestedProducts is applied to the caller's product object itself
     * before sending. The result is the response's currentProduct.
     */
    fun uploadProductConfiguration(product: ProductObject, reduce: Boolean = true): Flowable<ProductObject> {
        val orderBasketSubmit = orderBasket.value!!

        if (reduce) product.clearUnusedNestedProducts()

        return productService.putProductConfiguration(orderBasketSubmit.restaurantId,
            orderBasketSubmit.deliveryType, UpdateProductConfiguration(product))
            .map { it.currentProduct }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the same request as uploadProductConfiguration, with the same reduce handling and
     * result.
     */
    fun getProductConfiguration(product: ProductObject, reduce: Boolean = true): Flowable<ProductObject> {
        val orderBasketSubmit = orderBasket.value!!

        if (reduce) product.clearUnusedNestedProducts()

        return productService.putProductConfiguration(orderBasketSubmit.restaurantId,
            orderBasketSubmit.deliveryType, UpdateProductConfiguration(product))
            .map { it.currentProduct }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * clearDineIn must run after createEmptyOrderBasket, because it writes to whatever basket is
     * current. Promo and takeaway settings are reset afterwards.
     */
    fun clearBasket() {
        createEmptyOrderBasket()
        clearDineIn()
        currentPromo = null
        currentPromoProduct = null
        addressRepository.takeAwayPickUpType = null
        addressRepository.dineInGarden = false
        addressRepository.carNo = null
    }

    /**
     * Changes the current basket in place without emitting it.
     */
    fun clearDineIn() {
        orderBasket.value!!.tableNo = null
        orderBasket.value!!.guestCount = null
    }

    fun addCurrentBasketPositionToBasket(): Flowable<Unit> =
        addToBasket(basketPositionDraft.value!!)

    fun addProductToBasket(product: ProductObject): Flowable<Unit> =
        addToBasket(createBasketPosition(product))

    /**
     * parentUuid links an extra to the line it belongs to; hasProductExtrasInBasket finds extras
     * through it.
     */
    fun addProductToBasket(product: ProductObject, parentUuid: UUID?): Flowable<Unit> =
        addToBasket(createBasketPosition(product).apply { if (parentUuid != null) this.parentUuid = parentUuid })

    /**
     * Works on a deep copy of the basket. orderBasket is replaced only after evaluate succeeds,
     * and only once the caller subscribes to the returned Flowable. Pay by points is switched off
     * up front when it is not available.
     */
    private fun addToBasket(basketPosition: BasketPosition): Flowable<Unit> {
        if (!isPayByPointsAvailable()) {
            basketPosition.payByPoints = false
        }
        // This analytics subscription is independent of the returned Flowable. The category is the
        // first one listing the product id, so its statId is null if the product is not in the
        // menu.
        getCurrentMenu().subscribe {
            val selectedCategory = it.menu.categories?.firstOrNull { category ->
                category.products.containsKey(basketPosition.product.id)
            }
            analyticsHelper.addToCart(
                basketPosition.product,
                basketPosition.quantity,
                selectedCategory?.statId
            )
        }

        val submit = orderBasket.value!!
        val updatedItems = submit.basket.deepCopy()

        // Edit mode: the draft replaces the line whose uuid was recorded by
        // createBasketPositionDraftToEdit.
        if (currentEditedProductUuid != null) {
            val editIndex = updatedItems.basketLines.indexOfFirst {
                it.uuid == currentEditedProductUuid
            }
            if (editIndex >= 0) {
                // With extras attached, the edited line keeps quantity 1 and the rest goes to a new line
                val withExtras = hasProductExtrasInBasket(basketPosition)
                if (withExtras != null) {
                    if (basketPosition.quantity == 1) {
                        updatedItems.basketLines.removeAt(editIndex)
                        updatedItems.basketLines.add(editIndex, basketPosition)
                    }
                    else if (basketPosition.quantity > 1) {
                        val positionDraftRef = updatedItems.basketLines.removeAt(editIndex)
                        positionDraftRef.quantity = 1
                        updatedItems.basketLines.add(editIndex, positionDraftRef)

                        val newProduct = createBasketPosition(basketPosition.product)
                        newProduct.quantity = basketPosition.quantity - 1
                        updatedItems.basketLines.add(newProduct)
                    }
                }
                else {
                    updatedItems.basketLines.removeAt(editIndex)
                    updatedItems.basketLines.add(editIndex, basketPosition)
                }
            }
            else {
                // An edit uuid that is no longer in the basket falls back to appending the draft
                // as a new line.
                failFastOnDev(Exception("Suspicious case. Trying to edit non-existing item."))
                updatedItems.basketLines.add(basketPosition) // fallback
            }
        }
        else {
            // Outside edit mode, only products whose productConfig is non-null and empty are
            // merged into an existing line with the same product id. E.g. 2 in the basket plus 1
            // added gives one line of 3, and that line takes the new product object. Configurable
            // products always get their own line.
            val draftProduct = basketPosition.product
            val productConfig = draftProduct.productConfig

            if (productConfig != null && productConfig.isEmpty()) {
                val duplicate = updatedItems.basketLines.firstOrNull { it.product.id == draftProduct.id }
                if (duplicate != null) {
                    duplicate.product = draftProduct
                    duplicate.quantity = duplicate.quantity + basketPosition.quantity
                    duplicate.recalculatePositionPrice()
                }
                else {
                    updatedItems.basketLines.add(basketPosition)
                }
            }
            else {
                updatedItems.basketLines.add(basketPosition)
            }
        }

        // Add fee.
        menuService?.cachedMenu?.menu?.menu?.feeProduct?.let { feeProduct ->
            feeProduct.additionalProperties?.plus(Pair("DISABLED_QUANTITY_CHANGE", "true"))
            submit.deliveryProvider = DeliveryProvider.EXTERNAL
            val duplicate = updatedItems.basketLines.firstOrNull { it.product.id == feeProduct.id }
            if (duplicate == null) updatedItems.basketLines.add(createBasketPosition(feeProduct))
        }

        // On success the basket becomes a copy of submit holding the server's basket.
        // currentEditedProductUuid is cleared only then, so a failed evaluation keeps edit mode.
        return evaluate(submit, updatedItems)
            .map { it.basket }
            .map {
                QuamerioWrapper.trackEvent("item_added_to_cart", mapOf(
                    "product_name" to basketPosition.product.name,
                    "product_price" to basketPosition.product.price
                ))

                currentEditedProductUuid = null
                orderBasket.onNext(submit.copy(basket = it))
            }
    }

    /**
     * The filtering and clearUnnecessaryData steps run when evaluate is called, not when its
     * result is subscribed. Lines marked ProductNotExistInRestaurant are removed both from
     * updatedItems and from the live basket's basket, without emitting. Only updatedItems is sent
     * to the order service.
     */
    internal fun evaluate(basketUpdate: OrderBasketSubmit, updatedItems: Basket): Flowable<OrderEvaluateResponse> =
        updatedItems.apply {
            basketLines = basketLines.filter { it.hints?.firstOrNull()?.code != "ProductNotExistInRestaurant" }.toMutableList()
        }.run {
            basketUpdate.basket.apply {
                basketLines = basketUpdate.basket.basketLines.filter { it.hints?.firstOrNull()?.code != "ProductNotExistInRestaurant" }.toMutableList()
            }
            basketLines.forEach { it.product.clearUnnecessaryData() }
            orderService.evaluate(OrderEvaluate(basketUpdate.restaurantId, basketUpdate.deliveryType,
                basketUpdate.deliveryProvider, this))
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map {
            // The promo is dropped when its minimal order value exceeds the server's totalGross,
            // e.g. minimum 50.00 against a total of 45.00. The discounts are cleared on the live
            // basket, the copy and the response, and the view is told to reset.
            if (currentPromo != null &&
                currentPromo?.minimalOrderValue != null &&
                currentPromo?.minimalOrderValue!! > it.totalGross) {
                clearPromoCodeView.onNext(true)
                orderBasket.value!!.basket.discounts = emptyList()
                updatedItems.discounts = emptyList()
                currentPromo = null
                currentPromoProduct = null
                it.basket.discounts = emptyList()
                cancelPromo()
            }
            it
        }

    /**
     * Returns null when no line has this uuid.
     */
    fun getProductFromBasketByUuid(uuid: UUID): BasketPosition? = orderBasket.value!!.basket.basketLines.firstOrNull { it.uuid == uuid }

    /**
     * Looks for the first line whose parentUuid equals the given position's uuid; with a null
     * argument it matches lines that have no parent.
     */
    fun hasProductExtrasInBasket(product: BasketPosition?): BasketPosition?  =
        orderBasket.value!!.basket.basketLines.firstOrNull { it.parentUuid == product?.uuid }

    /**
     * Removes every line with this uuid, then prunes upsells against the cached menu and empties a
     * basket left holding only the delivery fee. Emits the number of lines left after server
     * evaluation, so 0 means the basket is now empty.
     */
    fun removeBasketItem(uuidRef: UUID): Flowable<Int> {
        val basketUpdate = orderBasket.value!!
        val updatedItems = basketUpdate.basket.deepCopy()

        updatedItems.basketLines.removeAll { it.uuid == uuidRef }

        // Remove invalid upsells and fees from basket
        updatedItems.removeInvalidUpsellProdsFromBasket()
        // E.g. a basket of [pizza, delivery fee] minus the pizza leaves only the fee, so an empty
        // basket is sent to evaluate instead.
        if (updatedItems.hasbasketOnlyDeliveryItem()) updatedItems.basketLines.clear()

        return evaluate(basketUpdate, updatedItems)
            .map { it.basket }
            .map {
                // The server's basket goes through the same filter and fee-only check before it is
                // emitted.
                it.basketLines = it.basketLines.filter { item -> item.hints?.firstOrNull()?.code != "ProductNotExistInRestaurant"}.toMutableList()

                if (it.hasbasketOnlyDeliveryItem()) it.basketLines.clear()
                orderBasket.onNext(basketUpdate.copy(basket = it))
                it.basketLines.size
            }
    }

    /**
     * Synchronous form of upsell pruning, using the cached menu; with no cached menu the basket is
     * returned unchanged. It passes validateUpsellAfterChange as true, so a category's own
     * products cannot keep it valid.
     */
    private fun Basket.removeInvalidUpsellProdsFromBasket(): Basket {
        val upsellCategories = menuService?.cachedMenu?.menu?.menu?.upsellCategories
        upsellCategories?.forEach { upsellCategory ->
            val basketItems = basketLines.map { it.product }
            if (!checkUpsellRules(upsellCategory, basketItems, true)) basketLines.removeAll { it.product.upsellId == upsellCategory.id }
        }
        return this
    }

    /**
     * Also removes lines marked ProductNotExistInRestaurant as a side effect. Returns true only
     * when at least one line is left and every remaining line is a delivery fee; an empty basket
     * gives false.
     */
    private fun Basket.hasbasketOnlyDeliveryItem(): Boolean {
        basketLines = basketLines.filter { item -> item.hints?.firstOrNull()?.code != "ProductNotExistInRestaurant"}.toMutableList()

        if (basketLines.find { !it.product.isFeeDelivery() } == null) {
            return basketLines.find { it.product.isFeeDelivery() } != null
        }

        return false
    }

    /**
     * A product counts as a box when any cached extras category with statId PACKAGE lists its id;
     * false when no menu is cached. submitOrder removes these lines before sending.
     */
    fun isBoxProduct(productId: Int): Boolean = menuService?.cachedMenu?.menu?.menu?.extrasCategories?.filter { it.statId == "PACKAGE" }?.firstOrNull {
        it.products.containsKey(productId)
    } != null

    /**
     * Quantity never drops below 1. At 1, or for an unknown uuid, the unchanged basket is still
     * evaluated and emitted.
     */
    fun decreaseBasketItems(uuidRef: UUID): Flowable<Unit> {
        val basketUpdate = orderBasket.value!!
        val updatedItems = basketUpdate.basket.deepCopy()
        updatedItems.basketLines.firstOrNull { it.uuid == uuidRef }.run {
            if (this != null && quantity > 1) {
                quantity--
                recalculatePositionPrice()
            }
        }
        return evaluate(basketUpdate, updatedItems)
            .map { it.basket }
            .map { orderBasket.onNext(basketUpdate.copy(basket = it)) }
    }

    /**
     * No upper limit; an unknown uuid still re-evaluates the unchanged basket.
     */
    fun increaseBasketItems(uuidRef: UUID): Flowable<Unit> {
        val basketUpdate = orderBasket.value!!
        val updatedItems = basketUpdate.basket.deepCopy()
        updatedItems.basketLines.firstOrNull { it.uuid == uuidRef }.run {
            if (this != null) {
                quantity++
                recalculatePositionPrice()
            }
        }
        return evaluate(basketUpdate, updatedItems)
            .map { it.basket }
            .map { orderBasket.onNext(basketUpdate.copy(basket = it)) }
    }

    /**
     * Changes only the local basket, with no server evaluation. The flag is forced to false when
     * pay by points is unavailable, and the basket is re-emitted even when the uuid is not found.
     */
    fun setPayByPoints(uuidRef: UUID, payByPoints: Boolean) {
        orderBasket.value!!.basket.basketLines.firstOrNull { it.uuid == uuidRef }.run {
            if (this != null) {
                if (isPayByPointsAvailable()) {
                    this.payByPoints = payByPoints
                } else {
                    this.payByPoints = false
                }
                this.recalculatePositionPrice()
            }
            publishBasketUpdate()
        }
    }

    /**
     * Sets any quantity, including zero or negative, and recalculates the price locally without
     * evaluating.
     */
    fun setBasketItems(uuidRef: UUID, quantity: Int) {
        orderBasket.value!!.basket.basketLines.firstOrNull {it.uuid == uuidRef }.run {
            if (this != null) {
                this.quantity = quantity
                recalculatePositionPrice()
            }
        }
        publishBasketUpdate()
    }

    /**
     * The view object is kept because submitOrder takes the payment type from it. Since it is not
     * in State, a restored session sends a null payment type until this is called again.
     */
    fun setPaymentMethod(paymentType: PaymentTypeView) {
        orderBasket.value!!.paymentType = paymentType.paymentTypeApi
        this.paymentType = paymentType
        publishBasketUpdate()
    }

    /**
     * Does nothing when no basket exists.
     */
    fun setCustomer(customer: Customer) {
        if (orderBasket.value != null) {
            orderBasket.value!!.customer = customer
            publishBasketUpdate()
        }
    }

    /**
     * deliveryNotes are rebuilt from scratch on each call. E.g. address notes "Gate 2", a line
     * "Pizza" with notes "no onions" and ON_PARKING give "Gate 2\n\nPizza: no onions\n\nPARKING".
     * Address notes are included only for DELIVERY orders.
     */
    fun submitOrder(): Flowable<OrderBasketSubmitResponse> {
        val order = orderBasket.value!!
        order.deliveryNotes = ""

        if (addressRepository.currentNotes.isNotEmpty() && addressRepository.currentDeliveryType == DeliveryType.DELIVERY) {
            order.deliveryNotes += addressRepository.currentNotes
            order.deliveryNotes += "\n"
            order.deliveryNotes += "\n"
        }

        order.basket.basketLines.forEach {
            if (it.notes != null && it.notes!!.isNotEmpty()) {
                order.deliveryNotes += it.product.name + ": " + it.notes
                order.deliveryNotes += "\n"
            }
        }

        order.paymentType = paymentType?.paymentTypeApi

        order.deliveryNotes += (addTakeoutOptionToNote(addressRepository.takeAwayPickUpType) ?: "")
        // The patio pass is set only for dine-in orders with garden seating chosen; otherwise
        // takeAwayPass is left as it was.
        if (addressRepository.dineInGarden && order.deliveryType == DeliveryType.DINE_IN) order.takeAwayPass = "patio"
        // The customer is always built from the guest data, with empty strings for missing values.
        // Guest agreements replace the basket's agreements only for users not logged in by mail;
        // otherwise the agreements set through setAgreements are kept.
        if (!sessionRepository.isLoggedInByMail()) {
            order.customer = Customer(currentGuestData?.name ?: "", currentGuestData?.telNo ?: "", currentGuestData?.email ?: "")
            order.agreements = currentGuestData?.agreements ?: Agreements(false, false, false, false)
        }
        else {
            order.customer = Customer(currentGuestData?.name ?: "", currentGuestData?.telNo ?: "", currentGuestData?.email ?: "")
        }
        // Removes box products from the live basket itself, without emitting, right before
        // submitting.
        order.basket.basketLines = order.basket.basketLines.filter { !isBoxProduct(it.product.id) }.toMutableList()
        return orderRepository.submitOrder(order)
    }

    /**
     * IN_RESTAURANT adds nothing; a null or unlisted option returns null, which the caller turns
     * into an empty string.
     */
    fun addTakeoutOptionToNote(takeOutOption: TAKEOUT_OPTION?): String? {
        return when(takeOutOption) {
            TAKEOUT_OPTION.IN_RESTAURANT -> ""
            TAKEOUT_OPTION.ON_PARKING -> "\nPARKING"
            TAKEOUT_OPTION.DRIVE_THRU -> "\nDRIVE THRU"
            else -> null
        }
    }

    /**
     * True when either a mail login or a general login is reported.
     */
    fun isLoggedIn(): Boolean {
        if(sessionRepository.isLoggedInByMail()) return true;
        else return sessionRepository.isLoggedIn();
        return false;
    }

    /**
     * The request carries the basket's restaurant id and delivery type. Each response is handled
     * by PromoCodeSubmitter with this repository and the code. switchMap drops handling that is
     * still running when a newer response arrives.
     */
    fun submitPromoCode(code: String): Flowable<PromoCodeResponse> =
        orderService.postPromoCode(PromoCodeRequest(
            orderBasket.value!!.restaurantId,
            code, orderBasket.value!!.deliveryType))
            .switchMap(PromoCodeSubmitter(this, code))

    /**
     * Evaluates the basket with its discounts removed; the promo fields are cleared only after
     * that succeeds.
     */
    fun cancelPromo(): Flowable<Unit> {
        val orderBasketSubmit = orderBasket.value!!
        val updatedItems = orderBasketSubmit.basket.deepCopy().apply {
            discounts = emptyList()
        }

        return evaluate(orderBasketSubmit, updatedItems)
            .map { it.basket }
            .map {
                currentPromo = null
                currentPromoProduct = null
                orderBasket.onNext(orderBasketSubmit.copy(basket = it))
            }
    }

    /**
     * Marks the draft product with the HALF_AND_HALF context, which changes it in place, and
     * uploads it. When the server returns a product, that product replaces the draft's, the price
     * is recalculated and the draft is re-emitted. Results come wrapped in Lce.
     */
    fun changeToHalfAndHalf(): Flowable<Lce<ProductObject>> {
        val product = basketPositionDraft.value!!.product
        product.addInContext = "HALF_AND_HALF"
        return uploadProductConfiguration(product).lce().doOnNext {
            if (it.data != null) {
                basketPositionDraft.value!!.product = it.data
                basketPositionDraft.value!!.recalculatePositionPrice()
                publishBasketPositionUpdate()
            }
        }
    }

    /**
     * Keeps categories of the given type whose rules pass against the full basket
     * (validateUpsellAfterChange false), that are not already fully in the basket, and that have
     * products. E.g. upsell products {1, 2} against basket ids {1, 2, 5} intersect in 2 ≥ 2, so
     * the category is hidden; against {1} it is shown.
     */
    fun getValidUpsellIds(type: UpsellType): Flowable<List<Int>> =
        getCurrentMenu()
            .map {
                (it.menu.upsellCategories ?: emptyList())
                    .filter { it.upsellType == type }
                    .filter {
                        Timber.d("checking upsell ${it.name}")
                        val basketItems = orderBasket.value!!.basket.basketLines.map { position -> position.product }
                        checkUpsellRules(it, basketItems)
                    }
                    .filter { upsellCategory ->
                        val upsellIds = upsellCategory.products.values.mapTo(ArrayList()) { it.id }
                        val basketIds = orderBasket.value!!.basket.basketLines.map { it.product.id }
                        // Don't show upsell if all its products are already in the basket
                        !(basketIds.intersect(upsellIds).size >= upsellIds.size)
                    }
                    .filter { it.products.values.isNotEmpty() }
                    .map {
                        Timber.d("adding category ${it.name} - ${it.products.values.size} products")
                        it.id
                    }
            }

    /**
     * Only extras categories whose ids are in the given list are considered, so a null list yields
     * none. They are ordered by descending id and filtered by the same "not all in basket" test as
     * upsells.
     */
    fun getValidExtrasIdsForCurrentProduct(productPopupCategoriesIds: List<Int>?): Flowable<ProductPopupData> {
        // Extras categories of the current product whose products are not all in the basket yet
        return getCurrentMenu()
            .map {
                (it.menu.extrasCategories
                    ?.filter { productPopupCategoriesIds?.contains(it.id) ?: false }
                    ?.sortedByDescending { it.id } ?: emptyList())
                    .onEach {
                        Timber.d("checking upsell ${it.name}")
                    }
                    .filter { upsellCategory ->
                        val upsellIds = upsellCategory.products.values.mapTo(ArrayList()) { it.id }
                        val basketIds = orderBasket.value!!.basket.basketLines.map { it.product.id }
                        // Don't show upsell if all its products are already in the basket
                        !(basketIds.intersect(upsellIds).size >= upsellIds.size)
                    }
                    .filter { it.products.values.isNotEmpty() }
                    .map { it.id }
                    .run {
                        ProductPopupData(this, true)
                    }
            }
    }

    /**
     * Emits the current basket once per upsell category each time the menu emits. Lines belonging
     * to a category whose rules now fail are removed in place. The basket is re-emitted only when
     * something was removed; that emission re-enters init and the next pass finds nothing more to
     * drop. Errors are replaced by the current basket.
     */
    private fun removeInvalidUpsellProdsFromBasket(): Flowable<OrderBasketSubmit> =
        getCurrentMenu()
            .switchMap { Flowable.fromIterable(it.menu.upsellCategories ?: emptyList()) }
            .map { category ->
                val basketItems = orderBasket.value!!.basket.basketLines.map { it.product }
                if (!checkUpsellRules(category, basketItems, true)) {
                    // publishBasketUpdate only if basket is changed
                    var basketChanged = false
                    orderBasket.value!!.basket.basketLines.removeAll { item ->
                        (item.product.upsellId == category.id).also { removed -> if (removed) basketChanged = true }
                    }
                    if (basketChanged) publishBasketUpdate()
                }
                orderBasket.value!!
            }
            .onErrorReturn { orderBasket.value!! }

    /**
     * Gathers the products of the requested upsell categories and subtracts those already in the
     * basket; this relies on ProductObject equality. The deep copies are collected into one list,
     * which is emitted only when the menu Flowable completes.
     */
    fun getUpsellProducts(ids: List<Int>): Flowable<List<ProductObject>> =
        getCurrentMenu()
            .switchMap { menu ->
                Flowable.just((menu.menu.upsellCategories ?: emptyList()).filter { it.id in ids }.flatMap { it.products.values })
            }
            .flatMapIterable {
                it.subtract(orderBasket.value!!.basket.basketLines.map { position -> position.product })
            }
            .map { it.deepCopy() }
            .toList()
            .toFlowable()

    /**
     * One request and cache per restaurant and delivery type pair; getCurrentMenu compares both
     * fields before reusing an instance.
     */
    class MenuService(
        restaurantService: RestaurantService,
        val restaurantId: Int,
        val deliveryType: DeliveryType
    ) {
        var cachedMenu: CachedMenu? = null

        // cachedMenu is written upstream of observeOn, so it is set on an io thread each time a
        // menu arrives.
        val serviceFlowable: Flowable<RestaurantMenu> = restaurantService
            .getMenuById(restaurantId, deliveryType)
            .doOnNext { cachedMenu = CachedMenu(it, System.currentTimeMillis()) }
            .subscribeOn(Schedulers.io())
            // replayed: a subscriber joining after the menu went out, before the request completed, still gets it
            .observeOn(AndroidSchedulers.mainThread()).replay(1).refCount()
    }

    /**
     * timestamp is the System.currentTimeMillis() value taken when the menu arrived.
     */
    class CachedMenu(val menu: RestaurantMenu, val timestamp: Long)

    /**
     * Every rule must pass: a rule without a parameter name, or with an unsupported one, makes the
     * category fail. A category with no rules passes.
     */
    private fun checkUpsellRules(upsellCategory: Category, basketItems: List<ProductObject>, validateUpsellAfterChange: Boolean = false): Boolean {
        upsellCategory.upsellRules.forEach { rule ->
            val paramName = rule.parameterName ?: return false
            val result = when(paramName) {
                UpsellParameterName.BASKET_CONTENT -> {
                    // After a basket change, products that belong to this upsell category are
                    // ignored, unless it is a PIZZA_SPECIAL category. E.g. a drink added from a
                    // drinks upsell cannot by itself satisfy that upsell's BASKET_CONTENT rule.
                    if (validateUpsellAfterChange) basketItems.filter { product -> product.upsellId == null || product.upsellId != upsellCategory.id || upsellCategory.upsellType == UpsellType.PIZZA_SPECIAL }
                        .map { it.id }
                        .let { rule.evaluate(it, upsellCategory.products.values.map { product -> product.id }) }
                    else rule.evaluate(basketItems.map { it.id }, upsellCategory.products.values.map { it.id })
                }
                // Compares against the discounted total, so orderTotalPrice must already have been
                // emitted.
                UpsellParameterName.BASKET_TOTAL_GROSS -> rule.evaluate(orderTotalPrice.value!!.withDiscount)
                UpsellParameterName.RESTAURANT_MPK -> rule.evaluate(addressRepository.currentRestaurant?.mpk)
                UpsellParameterName.DATE_FROM,
                UpsellParameterName.DATE_TO,
                UpsellParameterName.HOUR_FROM,
                UpsellParameterName.HOUR_TO -> rule.evaluate(System.currentTimeMillis())
                // Uses Calendar's DAY_OF_WEEK numbering, where Sunday is 1 and Saturday is 7.
                UpsellParameterName.DAY_OF_WEEK -> rule.evaluate(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
                UpsellParameterName.PAGE_NAME -> true // PAGE_NAME rules are not checked
                else -> false // rule not supported
            }
            if (!result) return false
        }
        return true
    }

    /**
     * Does nothing without a basket and does not re-emit it.
     */
    fun setAgreements(agreements: Agreements) {
        orderBasket.value?.agreements = agreements
    }

    /**
     * True only when a non-empty basket exists and the reordered order uses a different restaurant
     * or delivery type.
     */
    fun shouldShowClearBasketDialog(order: OrderDetailsResponse) = orderBasket.hasValue() &&
            orderBasket.value!!.basket.basketLines.isNotEmpty() &&
            (addressRepository.currentRestaurant?.id != order.order.restaurant?.id ||
                    addressRepository.currentDeliveryType != order.order.deliveryType)

    /**
     * Differs from shouldShowClearBasketDialog only in also returning true when there is no basket
     * or it is empty.
     */
    fun shouldClearBasket(order: OrderDetailsResponse) = !orderBasket.hasValue() ||
            orderBasket.value!!.basket.basketLines.isEmpty() ||
            (addressRepository.currentRestaurant?.id != order.order.restaurant?.id ||
                    addressRepository.currentDeliveryType != order.order.deliveryType)

    /**
     * Switches the address repository to the order's restaurant and delivery type before loading
     * the menu, so the menu fetched is that restaurant's. Order lines whose product is not in that
     * menu are dropped, and a missing qty counts as 1. concatMap adds the products one at a time,
     * so each addToBasket starts from the previous result.
     */
    fun createBasketFromOrder(order: OrderDetailsResponse): Flowable<Lce<Unit>> {
        class ToAdd(val product: ProductObject, val qty: Int)

        val shouldClearBasket = shouldClearBasket(order)

        addressRepository.currentRestaurant = order.order.restaurant
        // Requires the order to have a delivery type, and also a delivery address when the type is
        // DELIVERY.
        addressRepository.currentDeliveryType = order.order.deliveryType!!
        if (order.order.deliveryType == DeliveryType.DELIVERY) {
            addressRepository.currentAddress = order.order.deliveryAddress!!
        }

        if (shouldClearBasket) {
            // When the basket is not cleared, reordered products are appended to what is already
            // there.
            createEmptyOrderBasket()
        }

        return getMenuCategories(false)
            .concatMap { categories ->
                val menuProducts = categories.flatMap { it.products.values }
                Flowable.fromIterable(order.order.orderLines
                    .filter { line -> menuProducts.any { it.id == line.product.id } }
                    .map { ToAdd(it.product, it.qty ?: 1) })
            }
            .concatMap { toAdd ->
                uploadProductConfiguration(toAdd.product)
                    .map { ToAdd(it, toAdd.qty) }
                    // Products whose configuration can't be uploaded are skipped
                    .onErrorResumeNext(Function<Throwable, Publisher<ToAdd>> { Flowable.empty() })
            }
            .concatMap {
                val position = createBasketPosition(it.product)
                position.quantity = it.qty
                addToBasket(position)
            }
            .toList()
            .map { Unit }
            .toFlowable()
            .lce()
            .map {
                // An invalid restaurant id resets the address repository to no restaurant,
                // DELIVERY and an empty address.
                if (it.isError && it.requireError.errorType == ErrorType.RESTAURANT_INVALID_ID) {
                    addressRepository.currentRestaurant = null
                    addressRepository.currentRestaurantTimestamp = 0L
                    addressRepository.currentDeliveryType = DeliveryType.DELIVERY
                    addressRepository.currentAddress = ApiAddress()
                }

                if (it.data != null) {
                    // A successful run that still leaves the basket empty is reported as
                    // NO_PRODUCTS_FOR_REORDER instead.
                    if (orderBasket.value!!.basket.basketLines.isEmpty()) return@map Lce.error(ErrorType.NO_PRODUCTS_FOR_REORDER)
                }

                it
            }
    }

    fun saveGuestInvoice(invoice: Invoice) {
        currentGuestInvoice = invoice
    }

    fun clearGuestInvoice() {
        currentGuestInvoice = Invoice()
    }

    /**
     * The new Guest has no invoice; the invoice is kept separately in currentGuestInvoice.
     */
    fun saveGuest(name: String, telNo: String, email: String, agreements: Agreements) {
        this.currentGuestData = Guest(name, telNo, email, agreements)
    }

    fun clearGuest() {
        // Leaves an empty Guest rather than null, so submitOrder sends empty strings and all-false
        // agreements.
        this.currentGuestData = Guest(null, null, null, Agreements(false, false, false, false))
        clearGuestInvoice()
    }

    /**
     * A missing file restores nothing silently; any other read or parse failure is reported to
     * Crashlytics and also restores nothing. Each subject is emitted only when its saved value is
     * non-null, so orderBasket can stay empty and callers must then create a basket.
     */
    private fun restoreState() {
        val orderBasketState = try { fileCryptoHelper.getEncryptedFileReader(FILE_NAME_RESTAURANT_REPOSITORY_STATE).let { Gson().fromJson(it, State::class.java) } }
        catch (e: Throwable) { if (e !is FileNotFoundException) FirebaseCrashlytics.getInstance().recordException(e) ; null }
        orderBasketState?.basketPositionDraft?.let { basketPositionDraft.onNext(it) }
        orderBasketState?.orderBasket?.let { orderBasket.onNext(it) }
        orderBasketState?.orderTotalPrice?.let { orderTotalPrice.onNext(it) }

        currentPromo = orderBasketState?.currentPromo
        currentPromoProduct = orderBasketState?.currentPromoProduct
        currentEditedProductUuid = orderBasketState?.currentEditedProductUuid
        this.currentGuestData = orderBasketState?.currentGuestData
        Timber.i("RestaurantRepository.restoreState(), basket has value: ${orderBasket.hasValue()}")
    }

    /**
     * Overwrites the saved file with an all-null snapshot; the in-memory state is left as it is.
     */
    fun clearState() {
        val orderBasketState = State(null, null, null,
                null, null, null, null)
        fileCryptoHelper.saveJson(FILE_NAME_RESTAURANT_REPOSITORY_STATE, orderBasketState)
        Timber.i("RestaurantRepository.clearState()")
    }

    /**
     * Captures the current subject values and fields, then logs how long writing took.
     */
    fun saveState() {
        val startTime = System.currentTimeMillis()
        val orderBasketState = State(basketPositionDraft.value, orderBasket.value, orderTotalPrice.value,
            currentPromo, currentPromoProduct, currentEditedProductUuid, currentGuestData)
        fileCryptoHelper.saveJson(FILE_NAME_RESTAURANT_REPOSITORY_STATE, orderBasketState)
        Timber.i("RestaurantRepository.saveState(), basket has value: ${orderBasket.hasValue()}")
        Timber.d("RestaurantRepository.saveState time: ${System.currentTimeMillis() - startTime}")
    }

    /**
     * The next getCurrentMenu call creates a new MenuService, and synchronous menu readers fall
     * back to their defaults until a menu arrives.
     */
    fun clearCachedMenu() {
        menuService = null
    }

    /**
     * A zero timestamp makes the next getDefaultMenu call fetch from the service.
     */
    fun clearCachedDefaultMenu() {
        cachedDefaultMenu = null
        cachedDefaultMenuTimestamp = 0L
    }
}
