/*
 * Holds one promotional product row for the menu list: its ids, list placement, display mode and
 * product data.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class MenuScreenItemPromoProduct(
    override val id: Int,
    override val parentId: Int,
    override val placement: RecyclerItemPlacement,
    val defaultMenuMode: Boolean,
    val product: ProductObject
) : MenuScreenItem
