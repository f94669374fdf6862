/*
 * Pairs an order with the number shown for it in history.
 */
package pl.evtario.pizzahut.ui.order

import pl.evtario.pizzahut.api.Order

data class HistoryOrderItem(val order: Order, val orderNumber: Int)
