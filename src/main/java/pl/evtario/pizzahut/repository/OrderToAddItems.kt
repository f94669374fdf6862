/*
 * Turns a past order's lines into a stream of ToAdd entries by matching each line's product id
 * against the given menu categories. Lines whose product is in no category are dropped, repeated
 * products share one entry, and the final entry is flagged isLast.
 */
package pl.evtario.pizzahut.repository

import io.reactivex.Flowable
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

import pl.evtario.pizzahut.api.Category
import pl.evtario.pizzahut.api.OrderDetailsResponse

import timber.log.Timber

internal class OrderToAddItems(private val order: OrderDetailsResponse) : Function<List<Category>, Publisher<out ToAdd>> {
    override fun apply(menu: List<Category>): Publisher<out ToAdd> {
        val toAddItems = mutableListOf<ToAdd>()
        order.order.orderLines.forEach { orderLine ->
            val category = menu.find { category -> category.products.containsKey(orderLine.product.id) }
            if (category != null) {
                // Repeated products are merged into one entry by summing quantities
                val toAdd = toAddItems.find { it.product == orderLine.product }
                if (toAdd != null) {
                    Timber.d("merging product ${toAdd.product.name}")
                    // Two lines of the same product with qty 2 and 1 give one entry with qty 3; a
                    // null qty throws here.
                    toAdd.qty += orderLine.qty!!
                } else {
                    // The menu's own product object is stored, found among the map values by id,
                    // not the order line's product.
                    val productObject = category.products.values.find { it.id == orderLine.product.id }
                    if (productObject != null) {
                        toAddItems.add(ToAdd(productObject, orderLine.qty!!))
                    }
                }
            }
        }
        val lastItem = toAddItems.lastOrNull()
        // Only the last entry is flagged; with no matches the list is empty and nothing is
        // flagged.
        lastItem?.isLast = true
        toAddItems.forEachIndexed { index, toAdd -> Timber.d("toAdd $index: $toAdd") }
        return Flowable.fromIterable(toAddItems)
    }
}
