/*
 * Lists the places an upsell category can appear, with UNKNOWN marked as Jackson's fallback
 * constant.
 */
package pl.evtario.pizzahut.api

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue

/**
 * Where an upsell category is offered; any value the app does not know reads as UNKNOWN.
 */
enum class UpsellType {
    PIZZA_SPECIAL,
    PRODUCT_BASKET,
    PRODUCT_POPUP,
    @JsonEnumDefaultValue
    UNKNOWN
}
