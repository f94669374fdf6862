/*
 * Menu list row for the banner, matched in diffing by its class, id and parentId.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class MenuScreenItemBanner(
    override val id: Int,
    override val parentId: Int = 0,
    override val placement: RecyclerItemPlacement
): MenuScreenItem
