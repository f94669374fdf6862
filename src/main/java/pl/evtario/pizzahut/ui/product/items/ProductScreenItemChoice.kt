/*
 * Option group list item wrapping a ProductOption with an underlane flag. Its parentOptionId is
 * null unless the caller passes one.
 */
package pl.evtario.pizzahut.ui.product.items

import pl.evtario.pizzahut.ui.product.ProductOption

/**
 * Options group component
 */
data class ProductScreenItemChoice(
    override val optionNum: Int,
    val underlane: Boolean,
    val option: ProductOption,
    val parentOptionId: Int? = null
) : ProductScreenItem {
    override val itemTag = "ProductScreenItemChoice"
}
