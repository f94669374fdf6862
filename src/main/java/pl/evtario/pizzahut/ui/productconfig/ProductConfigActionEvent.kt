/*
 * Both callbacks receive the tapped row itself rather than its position, so handlers read its data
 * directly.
 */
package pl.evtario.pizzahut.ui.productconfig

import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenItem

/**
 * Clicks on a product config row: the row itself, or its double-size switch.
 */
interface ProductConfigActionEvent {
    fun onItemClicked(optionProductItem: ProductConfigScreenItem)
    fun onItemDoubleSizeClicked(data: ProductConfigScreenItem)
}
