/*
 * Equality compares only optionNum and note, since itemTag is declared in the body, not in the
 * constructor.
 */
package pl.evtario.pizzahut.ui.product.items

/**
 * Editable order note for the product; note is a var, as the binder writes each edit back into it.
 */
data class ProductScreenItemComment(
    override val optionNum: Int,
    var note: String
) : ProductScreenItem {
    override val itemTag: String = "ProductScreenItemComment"
}
