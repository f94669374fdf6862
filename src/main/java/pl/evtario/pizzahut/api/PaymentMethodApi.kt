/*
 * Describes a chosen payment method; the authorization code and BLIK data may be null.
 */
package pl.evtario.pizzahut.api

data class PaymentMethodApi(val paymentType: String,
                            val paymentValue: String,
                            val authorizationCode: String?,
                            val blikData: BlikData?)
