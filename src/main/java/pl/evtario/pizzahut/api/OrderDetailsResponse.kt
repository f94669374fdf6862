/*
 * Wraps a single Order so that it appears under an order field.
 */
package pl.evtario.pizzahut.api

data class OrderDetailsResponse(
        val order: Order
)
