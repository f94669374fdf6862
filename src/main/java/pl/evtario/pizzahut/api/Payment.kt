/*
 * Pairs a payment provider with its external status; either may be null.
 */
package pl.evtario.pizzahut.api

data class Payment(val provider: String?, val externalStatus: String?)
