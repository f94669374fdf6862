/*
 * Pairs an order with the number shown for it in the active list.
 */
package pl.evtario.pizzahut.ui.order

import pl.evtario.pizzahut.api.Order

data class ActiveOrderItem(val order: Order, val orderNumber: Int)
