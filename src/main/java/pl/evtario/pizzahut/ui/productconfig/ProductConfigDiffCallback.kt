/*
 * Lets RecyclerView's DiffUtil compare two snapshots of product configuration rows. A row counts
 * as the same row when both sides are items with equal productId, or both are headers with equal
 * groupId. Its contents count as unchanged when the two rows are equal. When DiffUtil finds a same
 * row whose contents changed, it asks for a change payload, and this returns CONTENT_CHANGED if
 * checked or doubleSize differ.
 */
package pl.evtario.pizzahut.ui.productconfig

import androidx.recyclerview.widget.DiffUtil
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenAbstract
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenHeader
import pl.evtario.pizzahut.ui.productconfig.items.ProductConfigScreenItem

class ProductConfigDiffCallback(private val oldList: List<ProductConfigScreenAbstract>,
                                private val newList: List<ProductConfigScreenAbstract>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size


    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        val oldItem: ProductConfigScreenAbstract = oldList[oldItemPosition]
        val newItem: ProductConfigScreenAbstract = newList[newItemPosition]

        return when {
            // An item is never matched with a header, so a row that changes kind at a position is
            // handled as a removal plus an insertion.
            oldItem is ProductConfigScreenItem && newItem is ProductConfigScreenItem -> oldItem.productId == newItem.productId
            oldItem is ProductConfigScreenHeader && newItem is ProductConfigScreenHeader -> oldItem.groupId == newItem.groupId
            else -> false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        val oldItem: ProductConfigScreenAbstract = oldList[oldItemPosition]
        val newItem: ProductConfigScreenAbstract = newList[newItemPosition]

        // Uses the row classes' own equality, so whatever their equals compares decides whether a
        // matched row is rebound.
        return oldItem == newItem
    }

    /**
     * Single marker value passed to the adapter for partial rebinds of item rows.
     */
    enum class Payloads {
        CONTENT_CHANGED
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {

        return when {
            // For example, the same productId going from checked false to true yields
            // CONTENT_CHANGED, while a change in any other field gives null, which requests a full
            // rebind.
            oldList[oldItemPosition] is ProductConfigScreenItem
                    && newList[newItemPosition] is ProductConfigScreenItem
                    && ((oldList[oldItemPosition] as ProductConfigScreenItem).checked != (newList[newItemPosition] as ProductConfigScreenItem).checked
                    || (oldList[oldItemPosition] as ProductConfigScreenItem).doubleSize != (newList[newItemPosition] as ProductConfigScreenItem).doubleSize) -> Payloads.CONTENT_CHANGED
            else -> null
        }
    }
}
