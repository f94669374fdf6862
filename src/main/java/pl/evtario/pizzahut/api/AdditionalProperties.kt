/*
 * Holds the string keys for additional product properties as compile-time constants, kept internal
 * so that only code in this module can use them.
 */
package pl.evtario.pizzahut.api

internal object AdditionalProperties {
    const val DISABLED_QUANTITY_CHANGE = "DISABLED_QUANTITY_CHANGE"
    const val TOPPING_OPTION_ID_KEY = "TOPPING_OPTION_ID"
    const val MAX_TOPPINGS_KEY = "MAX_TOPPINGS"
    const val CHEESE_MIX_TOPPING_ID = "CHEESE_MIX_TOPPING_ID"
    const val DOUBLE_CHEESE_ITEM_ID = "DOUBLE_CHEESE_ITEM_ID"
    const val CAN_BE_HALF_AND_HALF = "CAN_BE_HALF_AND_HALF"
    const val MAX_UPSELL_PRODUCTS_COMBINED_QUANTITY = "MAX_UPSELL_PRODUCTS_COMBINED_QUANTITY"
    const val DELIVERY_FEE_PRODUCT = "DELIVERY_FEE_PRODUCT"
}
