/*
 * The common contract for menu list rows: each row adds an identity to the grouping it gets from
 * RecyclerGroupItem.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import pl.evtario.pizzahut.util.recycler.RecyclerGroupItem

/**
 * A row of the menu list: id and parentId identify it for diffing, placement puts it in its card
 * group.
 */
interface MenuScreenItem : RecyclerGroupItem {
    val id: Int
    val parentId: Int
}
