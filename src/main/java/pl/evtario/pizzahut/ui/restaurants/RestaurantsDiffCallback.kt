/*
 * Compares the previously shown screen items with the list in lce.data, which is cast to a list of
 * screen items on each call. Rows count as the same item when their restaurant ids match, and item
 * equality decides whether a matched row's content changed.
 */
package pl.evtario.pizzahut.ui.restaurants

import androidx.recyclerview.widget.DiffUtil

import pl.evtario.pizzahut.model.Lce

class RestaurantsDiffCallback(private val oldList: List<RestaurantScreenItem>,
                              private val lce: Lce<*>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return (lce.data as List<RestaurantScreenItem>).size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newList = lce.data as List<RestaurantScreenItem>
        return newList[newItemPosition].restaurant.id == oldList[oldItemPosition].restaurant.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == (lce.data as List<RestaurantScreenItem>)[newItemPosition]
    }

    /**
     * A non-null payload makes RecyclerView rebind the existing holder with a payload instead of
     * treating the row as a full change.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return if (oldList[oldItemPosition] !=
                (lce.data as List<RestaurantScreenItem>)[newItemPosition]) Any() else null
    }
}
