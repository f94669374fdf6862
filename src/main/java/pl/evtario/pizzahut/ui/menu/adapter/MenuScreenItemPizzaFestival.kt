/*
 * Menu list entry that carries only its identity and placement; parentId defaults to 0.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class MenuScreenItemPizzaFestival(
    override val id: Int,
    override val parentId: Int = 0,
    override val placement: RecyclerItemPlacement
) : MenuScreenItem
