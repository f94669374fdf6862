/*
 * Tells DiffUtil how two address item lists differ: rows match by address id and change when any
 * field differs.
 */
package pl.evtario.pizzahut.ui.address.adapter

import androidx.recyclerview.widget.DiffUtil

class AddressesDiffCallback(private val oldList: List<AddressScreenItem>,
                            private val newList: List<AddressScreenItem>) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Two items whose ids are both null count as the same row.
        return oldList[oldItemPosition].address.id == newList[newItemPosition].address.id
    }

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // A fresh object is returned only for differing items; equal items give null.
        return if (oldList[oldItemPosition] != newList[newItemPosition])
            Any()
        else
            null
    }
}
