/*
 * Gathers the app's settings into one Kotlin object: boolean switches, API version strings, regex
 * patterns, limits, durations and map defaults. No setup is needed before reading any member. Most
 * members are compile-time constants inlined where they are used. The rest are plain vals or
 * getters, either because their types (LatLng, BigDecimal, enums, arrays) cannot be const or
 * because they read the current date or the device locale.
 */
package pl.evtario.pizzahut

import com.google.android.gms.maps.model.LatLng
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.ui.menu.MenuScreenViewModel
import java.math.BigDecimal
import java.util.Calendar
import java.util.Locale

// FIXME: create cfg file instead!
object Const {
    /**
     * A getter, so the year is read from the default calendar on every access; the value is true
     * only while that year is below 2020.
     */
    val PIZZA_CORONA_ENABLED: Boolean
        get() = Calendar.getInstance().get(Calendar.YEAR) < 2020
    val FORCED_UPDATE = true
    const val QUAMERIO_ENABLED = true
    const val COVID_ENABLED = false
    /**
     * The `&& false` keeps this false whatever COVID_ENABLED is set to.
     */
    const val COVID_MAIN_BANNER_ENABLED = COVID_ENABLED && false
    const val TUTORIAL_ENABLED = true
    const val SHOW_CHANGE_INGRIDIENTS_DESCRITIPON = true
    const val INVOICES_ENABLED = true
    const val SIDE_MENU_COUPONS_ENABLED = true
    const val SIDE_MENU_RESTAURANT_ENABLED = true
    const val SIDE_MENU_MENU_ENABLED = false
    const val SIDE_MENU_DELIVERY_ENABLED = false
    const val SIDE_MENU_TAKEAWAY_ENABLED = false
    const val EVALUATE_VERSION = "v2"
    const val ADDRESS_API_VERSION = "v2"
    const val MENU_VERSION = "v3"
    const val ADDRESS_HINT = true
    const val SINGLE_CALL_FOR_DIFFRENT_DEL_TYPE = false
    /**
     * In the Kotlin string, the escaped dollar is a literal $, which anchors the match at the end.
     * The group captures everything after "/code/".
     */
    const val SMS_CODE_DEEPLINK_REGEXP = "http:\\/\\/app.example\\/code\\/(.+)\$"
    /**
     * Dots do not cross newlines, so the group takes the text after the last colon on a line that
     * ends in a newline. For example, "Code: 1234\nThanks" gives "1234".
     */
    const val SMS_CODE_REGEXP = ".*:\\s*(.+)\n.*"
    const val DEFAULT_MAX_TOPPINGS = 8
    const val ENABLE_PICKUP_PERSON_NAME = true
    const val UNMODIFIABLE_DEFAULT_TOPPINGS = false
    const val HIDE_HALF_IN_HALF_MENU = true
    const val HELP_LINE_PHONE_NUMBER = "+48000000000"
    const val ALL_CATEGORIES_EXPANDED_AT_START = false
    const val COMMON_MENU_IN_CITY = false
    const val DISPLAY_DELIVERY_INFO_IN_BASKET = true

    val DISPLAY_OPEN_HOURS_FOR_DELIVERY_TYPE: DeliveryType = DeliveryType.DELIVERY

    const val SHOW_EXTRA_INGREDIENTS_SEPARATELY = false
    const val MULTIPLE_EXPANDED_CATEGORIES = false
    const val DOUBLE_CHEESE_ENABLED = true
    const val POLISH_POST_CODE_VALIDATION = true
    const val DRIVE_THRUE = true
    const val DINE_IN = true
    /**
     * 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
     */
    const val RESTAURANT_DETAILS_EXPIRE_IN_MILLIS = 15 * 60 * 1000L
    const val LOG_COUNTRY = true
    const val PHONE_NR_DEFAULT_LENGTH = 12
    const val CHANGE_PRODUCT_ON_DETAILED_VIEW_ENABLED = true
    /**
     * Built from a double, but 200.0 is exact in binary, so the value is exactly 200.
     */
    val ORDER_AMOUNT_TO_SHOW_EXTRA_CONFIRMATION_WARNING = BigDecimal(200.0)
    const val LOGIN_BY_MAIL_ENABLED = true
    /**
     * With NEXT_LOGIC_DAY_START_MINUTES this gives 03:00.
     */
    const val NEXT_LOGIC_DAY_START_HOUR = 3
    const val NEXT_LOGIC_DAY_START_MINUTES = 0
    const val AVERAGE_WALKING_SPEED = 5 // km/h
    const val EXTENDED_WAITING_TIME_THRESHOLD = 46
    const val PRODUCT_DETAILS_DIRECT_CHANGE_BUTTONS = false
    const val TEL_PREFIX = ""
    const val PRODUCT_PROMO_PRIORITY_THRESHOLD = 500
    const val FORMAT_PRICE_ALWAYS_WITH_CURRENCY = true
    const val PRICE_FORMAT_QT_ZEROS_AFTER_DECIMAL = 2
    const val SHOW_PRICE_IN_DESCRIPTION = true
    const val SHOW_ORDER_PROGRESS = false
    const val SINGLE_LINE_ADDRESS_SUGGESTION = false
    const val SHOW_CITIES_LIST_WHEN_DELIVERY_UNAVAILABLE = false
    const val ERROR_DRAWABLE = 0
    const val MEAL_DEALS_STAT_ID = "MEAL DEALS"
    const val POINTS_SYMBOL = "P"
    const val MENU_CACHE_EXPIRES_IN_MILLIS = 5 * 60 * 1000L // 5min
    const val SEPARATE_BASKET_PRODUCT_ITEMS = false
    const val CART_ICO_WITH_BADGES = false
    const val ORDER_STATUS_REFRESH_TIME = 5L
    /**
     * 60 * 60 * 1000 = 3600000 ms, which is one hour.
     */
    const val ORDER_STATUS_START_SCREEN_MAX_TIME = 60 * 60 * 1000L
    val DEFAULT_ZOOM = 5.33f
    val DEFAULT_POSITION = LatLng(52.069167, 19.480556) // POLAND
    const val AVATAR_JPG_QUALITY = 95
    const val AVATAR_SIZE = 512

    /**
     * The val fixes only the reference, so elements of this Array<Int> can still be reassigned.
     */
    val MY_BOX_IDS = arrayOf(
        68006082,
        6800608,
        6800615,
        6800620,
        6800621
    )

    val CURRENCY: String
        get() {
            // Locale language codes are lowercase, so a Polish locale yields "ZŁ" and every other
            // locale yields "PLN".
            return if (Locale.getDefault().language.equals("pl")) {
                "ZŁ"
            } else {
                "PLN"
            }
        }

    const val CURRENCY_FIREBASE = "PLN" //TODO check does this currency symbol is fine.

    /**
     * `&&` short-circuits on false, so CURRENCY is never read here and the value is false.
     */
    @Suppress("KotlinConstantConditions")
    val EPIC_PIZZA_POPUP_ENABLED = false && "pl" == Const.CURRENCY

    @Suppress("KotlinConstantConditions")
    val SAN_FRANCISCO_POPUP_ENABLED = false

    val FESTIVAL_PRODUCTS_IDS = arrayOf(
        61586012,
        61586092,
        61586072,
        61586032,
        61586052
    )

    val addressBoxClickAction = MenuScreenViewModel.AddressBoxClickAction.OPEN_MAP
    val DEFAULT_ZOOM_RESTAURANT = 12.0f

}
