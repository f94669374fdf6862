/*
 * Category row of the menu list; when only expanded flips, the diff sends a payload so the arrow
 * animates.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import pl.evtario.pizzahut.api.Category
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class MenuScreenItemCategory(
    override val id: Int,
    override val parentId: Int = 0,
    override val placement: RecyclerItemPlacement,
    val category: Category,
    val expanded: Boolean
): MenuScreenItem
