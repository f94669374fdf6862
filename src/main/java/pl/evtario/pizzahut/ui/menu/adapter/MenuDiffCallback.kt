package pl.evtario.pizzahut.ui.menu.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * Computes menu list updates for DiffUtil, comparing rows by identity first and then by data-class
 * equality.
 */
class MenuDiffCallback(
    private val oldList: List<MenuScreenItem>,
    private val newList: List<MenuScreenItem>
): DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val o = oldList[oldItemPosition]
        val n = newList[newItemPosition]
        // Rows match only when the subclass, id and parentId all agree, so equal ids under
        // different parents or item types stay distinct rows.
        return o::class == n::class && o.id == n.id && o.parentId == n.parentId
    }
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val o = oldList[oldItemPosition]
        val n = newList[newItemPosition]
        return o == n
    }
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val o = oldList[oldItemPosition]
        val n = newList[newItemPosition]
        // Any non-null payload makes DiffUtil rebind with payloads instead of a full bind, letting
        // binders animate in place. A category row gets one only when its expanded state alone
        // changed, as its binder then only turns the arrow.
        return if(o != n && (o !is MenuScreenItemCategory || o.copy(expanded = !o.expanded) == n)) Object() else null
    }
}
