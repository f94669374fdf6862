/*
 * Compares two snapshots of product screen items for RecyclerView's DiffUtil. Items count as the
 * same when their itemTag values are equal, and contents match by data-class equality. A changed
 * pair gets a payload telling the adapter which partial update to apply.
 */
package pl.evtario.pizzahut.ui.product

import androidx.recyclerview.widget.DiffUtil
import pl.evtario.pizzahut.ui.product.items.ProductScreenItem
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemNameAndQuantity
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemPhoto

class ProductDiffUtil(
  private val oldList: List<ProductScreenItem>,
  private val newList: List<ProductScreenItem>): DiffUtil.Callback() {

  enum class Payloads {
    FAVOURITE_CHANGED,
    QUANTITY_CHANGED,
  }

  override fun getOldListSize(): Int = oldList.size

  override fun getNewListSize(): Int = newList.size

  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    // Because identity rests on itemTag alone, an item whose fields change is reported as changed
    // rather than removed and re-inserted.
    return oldList[oldItemPosition].itemTag == newList[newItemPosition].itemTag
  }

  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    return oldList[oldItemPosition] == newList[newItemPosition]
  }

  /**
   * DiffUtil calls this only for pairs that are the same item with different contents. A photo
   * pair yields FAVOURITE_CHANGED and a name-and-quantity pair yields QUANTITY_CHANGED. Any other
   * pair yields null, which means a full rebind.
   */
  override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
    val oldItem = oldList[oldItemPosition]
    val newItem = newList[newItemPosition]

    return when {
      oldItem is ProductScreenItemPhoto && newItem is ProductScreenItemPhoto -> {
        Payloads.FAVOURITE_CHANGED
      }
      oldItem is ProductScreenItemNameAndQuantity && newItem is ProductScreenItemNameAndQuantity -> {
        Payloads.QUANTITY_CHANGED
      }
      else -> null
    }
  }
}
