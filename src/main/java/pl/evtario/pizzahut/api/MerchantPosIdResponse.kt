/*
 * Holds the merchant POS id string from a single response field.
 */
package pl.evtario.pizzahut.api

data class MerchantPosIdResponse(val merchantPosId: String)
