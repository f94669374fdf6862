/*
 * Answer to createPayment: an optional redirect URI and whether authorization is needed.
 */
package pl.evtario.pizzahut.api

data class PayuPaymentResponse(val redirectUri:String?, val authNeeded:Boolean)
