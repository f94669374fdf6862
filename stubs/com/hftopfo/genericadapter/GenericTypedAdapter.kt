// Stand-in for the generic RecyclerView adapter library's adapter: items shown by the binder of their class.
package com.hftopfo.genericadapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows [data], each item with the binder registered for its class (an exact class match first,
 * then the first binder whose class the item is an instance of).
 */
open class GenericTypedAdapter<T : Any>(vararg binders: GenericViewBinder<out T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val binders: List<GenericViewBinder<out T>> = binders.toList()

    private var items: List<T> = emptyList()

    /** The items shown; setting it redraws the whole list. */
    var data: List<T>
        get() = items
        set(value) {
            items = value
            notifyDataSetChanged()
        }

    /** Same as assigning [data]. */
    @JvmName("replaceData")
    fun setData(newData: List<T>) {
        data = newData
    }

    /**
     * Replaces the items and dispatches the changes [diffCallback] finds between the old and the
     * new list, so they are animated; [animate] also detects and animates moved items.
     */
    fun setDataWithAnimations(newData: List<T>, animate: Boolean, diffCallback: DiffUtil.Callback) {
        val diff = DiffUtil.calculateDiff(diffCallback, animate)
        items = newData
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        val exact = binders.indexOfFirst { it.dataClass == item::class }
        val index = if (exact >= 0) exact else binders.indexOfFirst { it.dataClass.isInstance(item) }
        check(index >= 0) { "No binder for ${item::class.java.name}" }
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        binders[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) =
        binders[holder.itemViewType].bind(holder, data[position], payloads)
}
