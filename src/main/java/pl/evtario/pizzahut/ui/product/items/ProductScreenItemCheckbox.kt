/*
 * Checkbox list item with a label, checked state, option id and a Mode.
 */
package pl.evtario.pizzahut.ui.product.items

/**
 * Option checkbox component
 */
data class ProductScreenItemCheckbox(
    override val optionNum: Int,
    val label: String,
    val checked: Boolean,
    val optionId: Int,
    val mode: Mode
) : ProductScreenItem {
    /**
     * The tag is the same for every checkbox item.
     */
    override val itemTag = "ProductScreenItemCheckbox"
}
