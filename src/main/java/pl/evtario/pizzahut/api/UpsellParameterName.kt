/*
 * Names the basket, date, hour, weekday, page and restaurant conditions an upsell rule can test.
 */
package pl.evtario.pizzahut.api

/**
 * What an upsell rule is checked against; unknown names read as null (see UpsellRuleDto).
 */
enum class UpsellParameterName {
    BASKET_CONTENT,
    BASKET_TOTAL_GROSS,
    DATE_FROM,
    DATE_TO,
    DAY_OF_WEEK,
    HOUR_FROM,
    HOUR_TO,
    PAGE_NAME,
    RESTAURANT_MPK
}
