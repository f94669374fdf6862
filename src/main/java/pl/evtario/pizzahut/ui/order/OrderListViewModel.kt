/*
 * Turns the repository's orders into the flat list of headers and numbered items that the order
 * screen displays, wrapped in states by lce(). Each read of orders builds a new stream from
 * getOrders().
 */
package pl.evtario.pizzahut.ui.order

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import io.reactivex.Flowable
import pl.evtario.pizzahut.api.Order
import pl.evtario.pizzahut.api.OrderStatusEnum
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.repository.OrderRepository

class OrderListViewModel(app: Application, val orderRepository: OrderRepository) : AndroidViewModel(app) {

    val orders: Flowable<Lce<ArrayList<Any>>>
        get() = orderRepository.getOrders()
                .map { orders ->
                    val activeOrders = ArrayList(orders.filterNot { isOrderHistory(it) })
                            .mapIndexed { index, order -> ActiveOrderItem(order, index + 1) }
                    val historyOrders = ArrayList(orders.filter { isOrderHistory(it) })
                            .mapIndexed { index, order ->
                                HistoryOrderItem(order, index + 1 + activeOrders.size)
                            }

                    val data = ArrayList<Any>()

                    // A section header is added only when its group has orders, so an empty
                    // repository list gives an empty result.
                    if (activeOrders.isNotEmpty()) {
                        data.add(ActiveOrderHeaderItem())
                        data.addAll(activeOrders)
                    }

                    if (historyOrders.isNotEmpty()) {
                        data.add(HistoryOrderHeaderItem())
                        data.addAll(historyOrders)
                    }

                    return@map data
                }.lce()

    // Orders placed an hour ago or earlier count as history even when not completed
    private fun isOrderHistory(order: Order): Boolean {
        // An order with no date falls back to time zero, which is always past the limit, so
        // undated orders count as history.
        val orderDateTime = order.addedAtDate?.time ?: 0
        val dateCompletionLimit = orderDateTime + (60 * 60 * 1000)

        // Because of <=, an order moves to history exactly one hour after addedAtDate.
        val isOld = (dateCompletionLimit <= System.currentTimeMillis())

        return (order.status == OrderStatusEnum.DELIVERED || order.status == OrderStatusEnum.PICKED_UP || isOld)
    }
}
