/*
 * Lists six payment types; PaymentTypes declares the same constants in the same order.
 */
package pl.evtario.pizzahut.api

enum class PaymentTypeApi {
    CARD_ONLINE,
    ONLINE,
    CASH,
    CARD_DEL,
    TRANSFER,
    WEBPAYMENT,
}
