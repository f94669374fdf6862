/*
 * Drives the payment screen by holding a BehaviorSubject of PaymentScreenState that the UI
 * observes, seeded empty and refreshed whenever the repository's orderBasket emits. Payment
 * options come from the repository, are narrowed by the current promo and are published through
 * LiveData. submitOrder posts the basket and, unless the chosen type maps to
 * PaymentTypeApi.ONLINE, records purchase analytics and sets finish at once. Online orders do both
 * only when paymentSuccess is called. The basket subscription opened in init lives until onCleared
 * disposes it.
 */
package pl.evtario.pizzahut.ui.payment

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.math.BigDecimal
import java.util.Calendar
import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.api.MerchantPosIdResponse
import pl.evtario.pizzahut.api.OrderBasketSubmitResponse
import pl.evtario.pizzahut.api.PaymentMethodApi
import pl.evtario.pizzahut.api.PaymentTypeApi
import pl.evtario.pizzahut.api.PaymentTypes
import pl.evtario.pizzahut.api.PayuService
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.basket.binders.TAKEOUT_OPTION
import pl.evtario.pizzahut.ui.payment.PaymentFragment.Companion.DEFAULT_PAYMENT_METHOD
import timber.log.Timber

class PaymentViewModel(
    app: Application,
    private val restaurantRepository: RestaurantRepository,
    private val addressRepository: AddressRepository,
    private val payuService: PayuService,
    val orderRepository: OrderRepository
) : AndroidViewModel(app) {

    /**
     * isPayU is true only on the ONLINE branch of submitOrder, and the warning flag is computed
     * only on the other branch, so online results carry false.
     */
    @Suppress("unused")
    data class SubmitResult(
        val uuid: String,
        val isPayU: Boolean,
        val shouldShowExtraConfirmationWarning: Boolean = false
    )

    /**
     * Every update below copies screenState.value, so the subject must hold a value before any
     * copy runs.
     */
    val screenState = BehaviorSubject.create<PaymentScreenState>()
    var orderDetails: OrderBasketSubmitResponse? = null
    /**
     * Kotlin runs init blocks in declaration order, so this seed must stay above the basket
     * subscription, which copies screenState.value as soon as orderBasket delivers a value.
     */
    init {
        screenState.onNext(
            PaymentScreenState(null, false, null, false)
        )
    }

    /**
     * Each read goes straight to the repository, so callers always see its current total.
     */
    val totalPrice get() = restaurantRepository.orderTotalPrice

    fun isBlikPromoEnabled(): Boolean {
        // Only year, month and day are set on finish, so it keeps the current time of day.
        // Calendar months are zero-based, so the month argument is one less than the calendar
        // month.
        return Calendar.getInstance().run {
            val now = this
            val finish = Calendar.getInstance().apply {
                set(2019, 6, 22)
            }
            Timber.d("now: $now, finish: $finish")
            now.before(finish)
        }
    }

    /**
     * Requires both a pickup delivery type and a drive-thru or parking pick-up option; for
     * example, DELIVERY gives false whatever the pick-up option is.
     */
    fun onlyOnlinePayment(): Boolean =
        (restaurantRepository.orderBasket.value.deliveryType == DeliveryType.TAKEOUT ||
                restaurantRepository.orderBasket.value.deliveryType == DeliveryType.TAKEAWAY) &&
                (
                        addressRepository.takeAwayPickUpType == TAKEOUT_OPTION.DRIVE_THRU
                                || addressRepository.takeAwayPickUpType == TAKEOUT_OPTION.ON_PARKING
                        )

    fun deliveryType(): DeliveryType {
        return restaurantRepository.orderBasket.value.deliveryType
    }

    /**
     * The repository is updated first, then the choice is stored as the default for later visits.
     */
    fun updatePaymentMethod(type: PaymentTypeView, defaultPrefs: SharedPreferences) {
        restaurantRepository.setPaymentMethod(type)
        setDefaultPaymentMethod(type, defaultPrefs)
    }

    /**
     * Returns to the initial empty state, so paymentType and invoice fields stay null until the
     * basket emits again.
     */
    fun clearState() {
        screenState.onNext(
            PaymentScreenState(null, false, null, false)
        )
    }

    var availablePaymentMethods: MutableLiveData<List<String>> = MutableLiveData<List<String>>()
    fun loadAvailablePaymentMethods() {
        restaurantRepository.getAvailablePaymentTypes().lce().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                // Loading and empty emissions are ignored, so the LiveData keeps its last list
                // until real data arrives.
                if (!it.isLoading && it.data != null) {
                    var available = it.data
                    // The flags start true, so with no promo, or a promo without paymentTypes, the
                    // list passes through unchanged.
                    var cardDel = true
                    var cash = true
                    var onlinePayment = true

                    val promo = restaurantRepository.currentPromo
                    if(promo != null && promo.paymentTypes != null) {
                        val promoPaymentTypes = promo.paymentTypes!!

                        cardDel = promoPaymentTypes.contains(PaymentTypes.CARD_DEL)
                        cash = promoPaymentTypes.contains(PaymentTypes.CASH)
                        // Any of four online variants in the promo keeps online payment, but only
                        // the literal "ONLINE" entry is ever removed. Example: promo types [CASH]
                        // leave cash true and the other two flags false, so "CARD_DEL" and
                        // "ONLINE" are filtered out.
                        onlinePayment = promoPaymentTypes.contains(PaymentTypes.ONLINE)
                                || promoPaymentTypes.contains(PaymentTypes.WEBPAYMENT)
                                || promoPaymentTypes.contains(PaymentTypes.CARD_ONLINE)
                                || promoPaymentTypes.contains(PaymentTypes.TRANSFER)

                        if(!cardDel) {
                            available = available?.filter { paymentType -> paymentType != "CARD_DEL" }
                        }
                        if(!cash) {
                            available = available?.filter { paymentType -> paymentType != "CASH" }
                        }
                        if(!onlinePayment) {
                            available = available?.filter { paymentType -> paymentType != "ONLINE" }
                        }
                    }

                    // Setting value directly needs the main thread, which observeOn above
                    // provides.
                    availablePaymentMethods.value = available
                }
            }
    }

    /**
     * Each access builds a new Flowable with the restaurant id read at that moment, so a changed
     * restaurant is picked up by the next subscriber.
     */
    val posId: Flowable<Lce<MerchantPosIdResponse>> get() {
        return payuService.getMerchantPosIdFlowable(addressRepository.currentRestaurantId)
            .lce()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private var basketDisposable: Disposable = Disposables.empty()

    // Keep the screen state in sync with the basket's payment type and invoice data
    init {
        // paymentType comes from the repository rather than from the emitted basket, while both
        // invoice fields come from the basket.
        basketDisposable = restaurantRepository.orderBasket.subscribe {
            screenState.onNext(
                screenState.value.copy(
                    paymentType = restaurantRepository.paymentType,
                    isInvoiceChecked = it.invoice,
                    invoiceData = it.orderInvoice
                )
            )
        }
    }

    fun currentDeliveryType(): DeliveryType = restaurantRepository.orderBasket.value.deliveryType

    fun submitOrder(activity: Activity): Flowable<Lce<SubmitResult>> {
        return restaurantRepository.submitOrder()
            .map {
                // Stored for trackPurchasedItem, which reads the order number from it, including
                // later from paymentSuccess.
                orderDetails = it
                val paymentType = screenState.value.paymentType
                // Online orders return without tracking or setting finish. Both happen
                // later in paymentSuccess, once the payment goes through.
                if (paymentType?.paymentTypeApi == PaymentTypeApi.ONLINE)
                    SubmitResult(it.uuid, true)
                else {
                    trackPurchasedItem()
                    screenState.onNext(
                        screenState.value.copy(finish = true)
                    )
                    // A null totalAmount counts as zero, so no warning. The comparison is
                    // inclusive, so an amount equal to the constant shows the warning.
                    val shouldShowExtraConfirmationWarning =
                        (orderDetails?.totalAmount ?: BigDecimal.ZERO) >=
                                Const.ORDER_AMOUNT_TO_SHOW_EXTRA_CONFIRMATION_WARNING

                    SubmitResult(
                        it.uuid,
                        false,
                        shouldShowExtraConfirmationWarning
                    )
                }
            }
            .lce()
    }

    override fun onCleared() {
        super.onCleared()
        // Ends the orderBasket subscription so the repository stops pushing into this view model's
        // subject.
        basketDisposable.dispose()
    }

    fun payUMethodChosen(chosen: Boolean) {
        screenState.onNext(
            screenState.value.copy(payUMethodChosen = chosen)
        )
    }

    /**
     * The error flag stays set until clearError resets it.
     */
    fun paymentFailed() {
        screenState.onNext(
            screenState.value.copy(payUError = true)
        )
    }

    fun paymentSuccess(activity: Activity) {
        trackPurchasedItem()
        screenState.onNext(
            screenState.value.copy(finish = true)
        )
    }

    /**
     * Reads the basket at call time, so it must run before clearBasket empties it.
     */
    private fun trackPurchasedItem() {
        val lastBasket = restaurantRepository.orderBasket.value
        val promoCodeOrNull = lastBasket.basket.promoCodeOrNull
        // The discount events fire only for a non-null, non-empty promo code.
        if (promoCodeOrNull?.isNotEmpty() == true) {
            QuamerioWrapper.trackEvent("discount_code_used")
            QuamerioWrapper.userEditCustomValue("ever_used_discount_code", true)
        }

        // All four online variants report "Online". Any type not listed here, including null, is
        // stored as an empty string.
        val lastPaymentTypeName = when (lastBasket.paymentType) {
            PaymentTypeApi.ONLINE, PaymentTypeApi.WEBPAYMENT, PaymentTypeApi.CARD_ONLINE, PaymentTypeApi.TRANSFER -> "Online"
            PaymentTypeApi.CASH -> "Cash"
            PaymentTypeApi.CARD_DEL -> "Card"
            else -> ""
        }
        QuamerioWrapper.userEditCustomValue("last_payment_type", lastPaymentTypeName)

        // Builds a comma-separated summary such as "2x A,1x B" from quantity and statId, while one
        // item_purchase event is sent per line.
        val itemPurchaseEventParameters = StringBuilder()
        lastBasket.basket.basketLines.forEach { basketLine ->
            QuamerioWrapper.trackEvent(
                "item_purchase",
                mapOf(
                    "order_number" to (orderDetails?.orderNo.orEmpty()),
                    "product_id" to basketLine.product.id.toString(),
                    "product_name" to basketLine.product.name,
                    "product_price" to basketLine.product.price
                )
            )
            // The comma goes in before every entry except the first, so the summary never starts
            // or ends with a comma.
            if (itemPurchaseEventParameters.isNotEmpty()) itemPurchaseEventParameters.append(",")
            val item = "${basketLine.quantity}x ${basketLine.product.statId}"
            itemPurchaseEventParameters.append(item)
        }
        // Nothing is recorded when there is no current restaurant or it has no name. Every
        // delivery type other than DELIVERY counts as take-away.
        addressRepository.currentRestaurant?.name?.let { lastRestaurant ->
            when (lastBasket.deliveryType) {
                DeliveryType.DELIVERY -> QuamerioWrapper.userEditCustomValue(
                    "last_delivery_restaurant",
                    lastRestaurant
                )
                else -> QuamerioWrapper.userEditCustomValue(
                    "last_ordered_take_away_restaurant",
                    lastRestaurant
                )
            }
        }
        QuamerioWrapper.userEditCustomValue(
            "last_purchase_basket",
            itemPurchaseEventParameters.toString()
        )
        // Records the discounted total, the same figure validate checks.
        QuamerioWrapper.userEditCustomValue(
            "last_purchase_cost",
            restaurantRepository.orderTotalPrice.value.withDiscount.toString()
        )
    }

    fun clearBasket() {
        restaurantRepository.clearBasket()
        QuamerioWrapper.trackEvent("cart_cleared")
    }

    fun clearError() {
        // Emits only when an error is actually set. It also clears finish, so the screen does not
        // close after a failed payment.
        if (screenState.value.payUError)
            screenState.onNext(
                screenState.value.copy(finish = false, payUError = false)
            )
    }

    fun clearInvoice() {
        // The basket is changed in place without a new emission, so the subscription in init does
        // not fire and screenState is updated by hand below.
        restaurantRepository.orderBasket.value.apply {
            invoice = false
            orderInvoice = null
        }
        screenState.onNext(
            screenState.value.copy(isInvoiceChecked = false, invoiceData = null)
        )
    }

    fun hasInvoice() = restaurantRepository.orderBasket.value.invoice

    fun validate(): PaymentValidation {
        val lastPaymentType = screenState.value.paymentType
        // Only the ONLINE type is limited; for example, a discounted total of 0.99 gives
        // VALUE_TOO_LOW, while 1.00, or 0.99 paid in cash, gives OK.
        if (lastPaymentType?.paymentTypeApi == PaymentTypeApi.ONLINE
            && restaurantRepository.orderTotalPrice.value.withDiscount < BigDecimal.ONE)
            return PaymentValidation.VALUE_TOO_LOW

        return PaymentValidation.OK
    }

    fun createPayment(uuid: String, paymentMethod: PaymentMethodApi) =
        orderRepository.createPayment(uuid, paymentMethod).lce()

    /**
     * PayU and Google Pay are stored under their own keys, and every other view type is stored as
     * "default".
     */
    fun setDefaultPaymentMethod(type: PaymentTypeView, defaultPrefs: SharedPreferences) {
        when (type) {
            PaymentTypeView.PAYU -> defaultPrefs.edit().putString(DEFAULT_PAYMENT_METHOD, "pay_u")
                .apply()
            PaymentTypeView.GOOGLE_PAY -> defaultPrefs.edit()
                .putString(DEFAULT_PAYMENT_METHOD, "google_pay").apply()
            else -> defaultPrefs.edit().putString(DEFAULT_PAYMENT_METHOD, "default").apply()
        }
    }
}
