/*
 * Compares two invoice row lists for DiffUtil. Rows match by invoice id, and a matched row counts
 * as unchanged only when the whole item, placement included, is equal.
 */
package pl.evtario.pizzahut.ui.invoice.adapter

import androidx.recyclerview.widget.DiffUtil

class InvoicesDiffCallback(
    private val oldList: List<InvoiceScreenItem>,
    private val newList: List<InvoiceScreenItem>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].invoice.id == newList[newItemPosition].invoice.id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]

    /**
     * A non-null marker payload with no data is returned when the items differ, so RecyclerView
     * rebinds the existing holder instead of replacing it.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return if (old != new) Any() else null
    }

}
