/*
 * Request body for createPayment: order UUID, continue URL and chosen payment method.
 */
package pl.evtario.pizzahut.api

data class PayuPayment(val orderUuid: String,
                       val continueUrl: String,
                       val paymentMethod: PaymentMethodApi)
