/*
 * Status snapshot of one order: its enum state, the isStl flag, uuid and order number.
 */
package pl.evtario.pizzahut.api

data class OrderStatus(
    val status: OrderStatusEnum,
    val isStl: Boolean,
    val uuid: String,
    val orderNumber: Int
)
