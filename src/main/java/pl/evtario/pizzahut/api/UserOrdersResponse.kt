package pl.evtario.pizzahut.api

/**
 * The user's orders, newest first as the server sends them.
 */
data class UserOrdersResponse(val orders: List<Order> = emptyList())
