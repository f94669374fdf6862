/*
 * Reports shopping, registration, screen and coupon actions to two analytics back ends, Firebase
 * Analytics and the Facebook App Events logger, both passed in through the constructor. Each
 * method builds fresh Bundles from its arguments and reports to Firebase first. All but two
 * methods then send a matching Facebook event. No state is kept between calls, so the methods can
 * be called in any order, and money values are tagged with the currency code PLN.
 */
package pl.evtario.pizzahut.analytics

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import java.util.Currency
import kotlinx.android.parcel.Parcelize
import pl.evtario.pizzahut.api.ProductObject

class AnalyticsHelper(private val firebaseAnalytics: FirebaseAnalytics, private val fbLogger: AppEventsLogger) {

    /**
     * The Firebase event carries both the unit price and the line total, while the Facebook event
     * passes only the unit price as its value to sum and sends no quantity.
     */
    fun addToCart(productObject: ProductObject, quantity: Int, categoryName: String?) {
        val firebaseParams = Bundle(8)
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, productObject.id.toString())
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_NAME, productObject.statId)
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, categoryName)
        firebaseParams.putLong(FirebaseAnalytics.Param.QUANTITY, quantity.toLong())
        firebaseParams.putDouble(FirebaseAnalytics.Param.PRICE, productObject.price.toDouble())
        // The total is multiplied in BigDecimal before conversion to Double; for example, a price
        // of 24.99 and a quantity of 3 give 74.97.
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, productObject.price.multiply(BigDecimal.valueOf(quantity.toLong())).toDouble())
        // The product's priority goes under the custom key item_location_id, which viewItem also
        // uses for both back ends.
        firebaseParams.putString("item_location_id", productObject.priority.toString())
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "PLN")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, firebaseParams)

        val fbParams = Bundle()
        fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT, productObject.statId)
        fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productObject.id.toString())
        fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, categoryName)
        fbParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "PLN")
        fbLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, productObject.price.toDouble(), fbParams)
    }

    fun viewUpsellList(upsellId: Int) {
        val firebaseParams = Bundle(1)
        firebaseParams.putInt("upsell_id", upsellId)
        firebaseAnalytics.logEvent("view_upsell_list", firebaseParams)

        // The Firebase Bundle is reused for the Facebook event, so both carry the same upsell_id
        // parameter.
        fbLogger.logEvent("view_upsell_list", firebaseParams)
    }

    fun beginCheckout(coupon: String?, value: Double) {
        val firebaseParams = Bundle()
        firebaseParams.putString(FirebaseAnalytics.Param.COUPON, coupon)
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, value)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, firebaseParams)

        val fbParams = Bundle()
        fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT, coupon)
        fbLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, value, fbParams)
    }

    /**
     * Here coupon is non-null, unlike in beginCheckout.
     */
    fun ecommercePurchase(coupon: String, value: Double, transactionId: String, driveThruOption: String?) {
        val firebaseParams = Bundle()
        firebaseParams.putString(FirebaseAnalytics.Param.COUPON, coupon)
        firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "PLN")
        firebaseParams.putDouble(FirebaseAnalytics.Param.VALUE, value)
        firebaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId)

        // pickup_option is added only when an option is given; a null leaves the key out instead
        // of sending an empty value.
        driveThruOption?.let {
            firebaseParams.putString("pickup_option", it)
        }

        firebaseAnalytics.logEvent("ecommerce_purchase", firebaseParams)

        val fbParams = Bundle()
        // The Double goes through its string form, so 49.9 becomes the decimal 49.9 rather than
        // the binary expansion of the double.
        fbLogger.logPurchase(BigDecimal(value.toString()), Currency.getInstance("PLN"), fbParams)
    }

    fun beginRegistration() {
        firebaseAnalytics.logEvent("begin_registration", null)
        fbLogger.logEvent("begin_registration")
    }

    fun finalisationRegistration() {
        firebaseAnalytics.logEvent("finalisation_registration", null)

        val params = Bundle()
        fbLogger.logEvent("fb_mobile_complete_registration", params)
    }

    fun viewItem(productObject: ProductObject) {
        val firebaseParams = Bundle(2)
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_ID, productObject.id.toString())
        firebaseParams.putString("item_location_id", productObject.priority.toString())
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseParams)

        val fbParams = Bundle(2)
        fbParams.putString("item_id", productObject.id.toString())
        fbParams.putString("item_location_id", productObject.priority.toString())
        fbLogger.logEvent("view_item", fbParams)
    }

    fun viewItemList(itemCategory: String) {
        val firebaseParams = Bundle(1)
        firebaseParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, firebaseParams)

        val fbParams = Bundle(2)
        fbParams.putString("item_category", itemCategory)
        fbLogger.logEvent("view_item_list", fbParams)
    }

    /**
     * Firebase records the screen through setCurrentScreen rather than logEvent, while Facebook
     * gets an ordinary view_screen event.
     */
    fun viewScreen(activity: Activity, screenName: String) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, null)

        val fbParams = Bundle(1)
        fbParams.putString("item_category", screenName)
        fbLogger.logEvent("view_screen", fbParams)
    }

    fun extendedDeliveryPopupAction(decision: String) {
        // Only the two companion constants are accepted, and any other string throws
        // IllegalArgumentException before anything is logged; for example, "take_away" throws
        // while "takeaway" passes.
        if (decision != EXTENDED_DELIVERY_WAIT_LONGER && decision != EXTENDED_DELIVERY_TAKE_AWAY) throw IllegalArgumentException()

        val firebaseParams = Bundle()
        firebaseParams.putString("method", decision)
        firebaseAnalytics.logEvent(EXTENDED_DELIVERY_POPUP_EVENT, firebaseParams)
    }

    fun couponsScreenEntry(type: CouponsEntryType) {
        // The when is used as an expression, so it must cover every CouponsEntryType; adding a
        // constant without a branch will not compile.
        firebaseAnalytics.logEvent(when (type) {
            CouponsEntryType.MAIN_SCREEN -> "coupons_from_main_screen"
            CouponsEntryType.SIDE_MENU -> "coupons_from_side_menu"
        }, null)
    }

    /**
     * Being Parcelable lets the entry type travel in Bundles and Intent extras.
     */
    @Parcelize
    enum class CouponsEntryType : Parcelable {
        MAIN_SCREEN, SIDE_MENU
    }

    /**
     * Holds the event name and the only two decision values that extendedDeliveryPopupAction
     * accepts.
     */
    companion object {
        const val EXTENDED_DELIVERY_POPUP_EVENT = "extended_delivery_popup"

        const val EXTENDED_DELIVERY_WAIT_LONGER = "wait_longer"
        const val EXTENDED_DELIVERY_TAKE_AWAY = "takeaway"
    }
}
