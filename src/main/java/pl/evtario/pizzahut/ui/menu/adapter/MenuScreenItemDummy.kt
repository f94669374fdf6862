/*
 * Spacer row of the menu list whose space sets its view's height in pixels.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class MenuScreenItemDummy(
    override val id: Int,
    override val parentId: Int = 0,
    override val placement: RecyclerItemPlacement,
    val space: Int
): MenuScreenItem
