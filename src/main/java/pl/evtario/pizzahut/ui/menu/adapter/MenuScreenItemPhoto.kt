/*
 * Menu list row carrying an image url; parentId defaults to 0 like the other rows.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class MenuScreenItemPhoto(
    override val id: Int,
    override val parentId: Int = 0,
    override val placement: RecyclerItemPlacement,
    val url: String
): MenuScreenItem
