/*
 * Product screen item carrying a price as a BigDecimal, which keeps decimal amounts exact.
 */
package pl.evtario.pizzahut.ui.product.items

import java.math.BigDecimal

data class ProductScreenItemPrice(
    override val optionNum: Int,
    val price:BigDecimal
) : ProductScreenItem {
    override val itemTag: String = "ProductScreenItemPrice"
}
