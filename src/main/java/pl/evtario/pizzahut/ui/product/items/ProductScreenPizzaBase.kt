/*
 * Product screen item wrapping one ProductOption, optionally tied to a parent option id that is
 * null by default.
 */
package pl.evtario.pizzahut.ui.product.items

import pl.evtario.pizzahut.ui.product.ProductOption

data class ProductScreenPizzaBase(
    override val optionNum: Int,
    val option: ProductOption,
    val parentOptionId:Int? = null
) : ProductScreenItem {
    override val itemTag: String = "ProductScreenPizzaBase"
}
