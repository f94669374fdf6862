/*
 * Product screen list item holding one description string under an optionNum.
 */
package pl.evtario.pizzahut.ui.product.binders

import pl.evtario.pizzahut.ui.product.items.ProductScreenItem

data class ProductScreenItemDescription(override val optionNum: Int,
                                        val description: String) : ProductScreenItem {
    override val itemTag: String = "ProductScreenItemDescription"

}
