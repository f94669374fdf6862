/*
 * Product screen item listing tab titles and the index of the selected tab.
 */
package pl.evtario.pizzahut.ui.product.items

data class ProductScreenItemTabs(
    override val optionNum: Int,
    val tabs: List<String>,
    val selectedTabIndex:Int
) : ProductScreenItem {
    override val itemTag: String = "ProductScreenItemTabs"
}
