/*
 * Body for sendOrderMessage; type and channel take their defaults when only orderUuid is given.
 */
package pl.evtario.pizzahut.api

data class OrderMessageRequest(
    val orderUuid: String,
    val type: String = "PICK_ORDER",
    val channel: String = "PRINTER"
)
