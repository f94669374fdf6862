/*
 * Tells DiffUtil how two product-popup item lists differ. Products match by id and headers by
 * error message. Contents compare with equals. getChangePayload lets the adapter update just the
 * check mark or the title instead of rebinding the whole row.
 */
package pl.evtario.pizzahut.ui.productpopup

import androidx.recyclerview.widget.DiffUtil

import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemGeneric
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemHeader
import pl.evtario.pizzahut.ui.productpopup.items.ProductPopupItemProduct

class ProductPopupDiffCallback(
	private val oldList: List<ProductPopupItemGeneric>,
	private val newList: List<ProductPopupItemGeneric>
): DiffUtil.Callback() {

	override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
		val oldItem = oldList[oldPos]
		val newItem = newList[newPos]

		if (oldItem is ProductPopupItemProduct && newItem is ProductPopupItemProduct)
			if (oldItem.product.id != newItem.product.id)
				return false

		if (oldItem is ProductPopupItemHeader && newItem is ProductPopupItemHeader)
			if (oldItem.errorMsg != newItem.errorMsg)
				return false

		// Any other pairing, including mixed types such as a header against a product, counts as
		// the same item and goes on to areContentsTheSame.
		return true
	}

	override fun getOldListSize(): Int {
		return oldList.size
	}

	override fun getNewListSize(): Int {
		return newList.size
	}

	override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
		val oldItem = oldList[oldPos]
		val newItem = newList[newPos]

		if (oldItem is ProductPopupItemHeader && newItem is ProductPopupItemHeader)
			if (oldItem.errorMsg != newItem.errorMsg)
				return false

		return oldItem == newItem
	}

	override fun getChangePayload(oldPos: Int, newPos: Int): Any? {
		val oldItem = oldList[oldPos]
		val newItem = newList[newPos]

		if (oldItem is ProductPopupItemProduct && newItem is ProductPopupItemProduct) {
			// A payload comes back only when the product is equal and just isChecked differs; if
			// the product itself changed, null makes the adapter rebind the row in full.
			if (oldItem.product == newItem.product && oldItem.isChecked != newItem.isChecked)
				return ProductPopupChangePayload.CHECKED_CHANGE
		}

		if (oldItem is ProductPopupItemHeader && newItem is ProductPopupItemHeader)
			if (oldItem.errorMsg != newItem.errorMsg)
				return TitlePopupChangePayload.TITLE_CHANGE

		return null
	}
}
