/*
 * Response from the status endpoint; payment is nullable, so callers must handle it being absent.
 */
package pl.evtario.pizzahut.api

data class OrderStatusResponse(
    val orderStatus: OrderStatus,
    val payment: Payment?
)
