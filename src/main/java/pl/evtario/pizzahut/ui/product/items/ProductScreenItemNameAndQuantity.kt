/*
 * Product screen item holding a name, a quantity and whether that quantity is shown.
 */
package pl.evtario.pizzahut.ui.product.items

data class ProductScreenItemNameAndQuantity(
    override val optionNum: Int,
    val name: String,
    val quantity:Int,
    val showQuantity:Boolean
) : ProductScreenItem {
    override val itemTag: String = "ProductScreenItemNameAndQuantity"
}
