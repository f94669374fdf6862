/*
 * Product screen list item with a label and the ProductItemAction it stands for.
 */
package pl.evtario.pizzahut.ui.product.items

data class ProductScreenItemAction(
    override val optionNum: Int,
    val label: String,
    val action: ProductItemAction
) : ProductScreenItem {
    override val itemTag: String = "ProductScreenItemAction"
}
