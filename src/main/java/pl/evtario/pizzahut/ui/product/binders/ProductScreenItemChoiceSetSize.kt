/*
 * Product screen list item that pairs an optionNum with a list of ProductObject entries, a name
 * and a size string.
 */
package pl.evtario.pizzahut.ui.product.binders

import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.ui.product.items.ProductScreenItem

data class ProductScreenItemChoiceSetSize(override val optionNum: Int,
                                          val option: List<ProductObject>,
                                          val name: String,
                                          val size: String) : ProductScreenItem {
    /**
     * Every instance carries this same fixed tag, matching the class name.
     */
    override val itemTag: String = "ProductScreenItemChoiceSetSize"

}
