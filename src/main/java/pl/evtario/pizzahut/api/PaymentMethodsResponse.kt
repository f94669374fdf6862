/*
 * Carries the pay-by-link options and card tokens that getPaymentMethods returns.
 */
package pl.evtario.pizzahut.api

data class PaymentMethodsResponse(val payByLinks: List<PayByLink>, val cardTokens: List<CardTokens>)
