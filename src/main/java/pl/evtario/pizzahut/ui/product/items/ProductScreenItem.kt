/*
 * Every row type implements both properties; nothing else is required of a row.
 */
package pl.evtario.pizzahut.ui.product.items

/**
 * A row of the product details list; itemTag identifies the row kind for diffing, optionNum the
 * option it belongs to.
 */
interface ProductScreenItem {
    val optionNum: Int
    val itemTag: String
}
