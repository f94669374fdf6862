/*
 * Repeats PaymentTypeApi's six constants, so names and ordinals match between both enums.
 */
package pl.evtario.pizzahut.api

enum class PaymentTypes {
    CARD_ONLINE,
    ONLINE,
    CASH,
    CARD_DEL,
    TRANSFER,
    WEBPAYMENT,
}
