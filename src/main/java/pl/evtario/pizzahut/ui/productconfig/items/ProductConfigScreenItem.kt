/*
 * Row model for one selectable option of a product, holding its ids, a label and optional
 * sub-label, the checked state, its list placement and the double-size flags.
 */
package pl.evtario.pizzahut.ui.productconfig.items

import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class ProductConfigScreenItem(
        val productId: Int,

        val optionId: Int,

        val optionNum: Int,

        val label: String,

        val subLabel: String = "",

        val checked: Boolean,

        val itemPlacement: RecyclerItemPlacement,

        val doubleSizeAvailable: Boolean = false,

        val doubleSize: Boolean = false
) : ProductConfigScreenAbstract
