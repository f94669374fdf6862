/*
 * Maps each error category to an Android string resource id, which LceException turns into display
 * text.
 */
package pl.evtario.pizzahut.api

import pl.evtario.pizzahut.R

/**
 * stringRes is an R.string id that LceException passes to getString.
 */
enum class ErrorType constructor(val stringRes: Int) {
    USER_AMBIGUOUS(R.string.error_user_ambiguous),
    USER_NOT_FOUND(R.string.error_user_not_found),
    IO_EXCEPTION(R.string.error_network),
    PHONE_NUMBER(R.string.error_phone_number),
    SMS_CODE(R.string.error_wrong_sms_code),
    INVALID_PROMO_CODE(R.string.invalid_promo_code),
    CART_DONT_MEET_PROMO_RULES(R.string.your_cart_doent_meet_the_promo_rules),
    PROMO_NOT_AVAILABLE_IN_DELIVERY(R.string.promo_not_available_in_delilvery),
    PROMO_NOT_AVAILABLE_IN_TAKEAWAY(R.string.promo_not_available_in_takeaway),
    /**
     * Shares the unknown-error text with UNKNOWN; LceFieldsException replaces it with the field
     * messages when there are any.
     */
    FIELDS_ERRORS(R.string.error_unknown),
    NOT_LOGGED_IN(R.string.not_logged),
    RESTAURANT_INVALID_ID(R.string.error_restaurant_invalid_id),
    NO_PRODUCTS_FOR_REORDER(R.string.error_no_products_for_reorder),
    UNKNOWN(R.string.error_unknown),
    TOO_MANY_UPSELL_PRODUCTS(R.string.error_too_many_upsell_products),
    SANFRANCISCO_NOT_AVAILABLE(R.string.error_sanfrancisco_not_available)
}
