/*
 * Product screen photo item with an optional image, a favourite flag and optional names with a
 * selected index.
 */
package pl.evtario.pizzahut.ui.product.items

data class ProductScreenItemPhoto(
    override val optionNum: Int,
    val img: String?,
    val favouriteProduct: Boolean,
    val names: List<String> = emptyList(),
    val selectedIndex: Int = -1
) : ProductScreenItem {
    override val itemTag: String = "ProductScreenItemPhoto"
    /**
     * Turns the favourite flag into 1 when set and 0 otherwise.
     */
    val favoriteImageChild: Int
        get() = if (favouriteProduct) 1 else 0
}
