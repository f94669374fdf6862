/*
 * List item that shows a ProductOption as buttons; parentOptionId defaults to null when not given.
 */
package pl.evtario.pizzahut.ui.product.items

import pl.evtario.pizzahut.ui.product.ProductOption

data class ProductScreenItemChoiceButtons(
    override val optionNum: Int,
    val option: ProductOption,
    val parentOptionId: Int? = null
) : ProductScreenItem {
    override val itemTag = "ProductScreenItemChoiceButtons"
}
