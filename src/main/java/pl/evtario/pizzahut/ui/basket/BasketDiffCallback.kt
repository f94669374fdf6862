/*
 * Compares two snapshots of basket screen rows for RecyclerView's DiffUtil and decides which rows
 * match, which changed, and what partial-update payload a changed row carries. DiffUtil pairs rows
 * with areItemsTheSame, calls areContentsTheSame only on matched pairs, and asks getChangePayload
 * only when contents differ. Both lists are read by index throughout, so they must not change
 * while the diff runs.
 */
package pl.evtario.pizzahut.ui.basket

import androidx.recyclerview.widget.DiffUtil
import pl.evtario.pizzahut.ui.basket.binders.BasketScreenItemCarNo
import pl.evtario.pizzahut.ui.basket.binders.BasketScreenItemDineIn
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItem
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemDelivery
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemOthers
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemProduct
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemPromoCode
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemRecommended

class BasketDiffCallback(
    private val oldList: List<BasketScreenItem>,
    private val newList: List<BasketScreenItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Only product rows are told apart, by uuid. Every other pair counts as the same item, even
     * two rows of different classes, so such rows are matched to each other rather than reported
     * as a removal plus an insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val prevBasketScreenItem = oldList[oldItemPosition]
        val nextBasketScreenItem = newList[newItemPosition]

        /** Basket screen item is a product? If yes then check if they both are the same uuid. **/
        if (prevBasketScreenItem is BasketScreenItemProduct && nextBasketScreenItem is BasketScreenItemProduct)
            return prevBasketScreenItem.uuid == nextBasketScreenItem.uuid
        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val prevBasketScreenItem = oldList[oldItemPosition]
        val nextBasketScreenItem = newList[newItemPosition]

        // Two recommended rows with the same product id count as unchanged even if their other
        // fields differ, so they are not redrawn. Every other pair falls back to equals.
        if (prevBasketScreenItem is BasketScreenItemRecommended && nextBasketScreenItem is BasketScreenItemRecommended) {
            val prevProductObject = prevBasketScreenItem.productObject
            val nextProductObject = nextBasketScreenItem.productObject
            if (prevProductObject.id == nextProductObject.id) return true
        }

        return prevBasketScreenItem == nextBasketScreenItem
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val prevBasketScreenItem = oldList[oldItemPosition]
        val nextBasketScreenItem = newList[newItemPosition]

        /**  Quantity changed in item. **/
        if (prevBasketScreenItem is BasketScreenItemProduct && nextBasketScreenItem is BasketScreenItemProduct) {
            // The bare Any() only marks a partial update and carries no detail. A product change
            // that keeps the same quantity falls through the later checks and ends in null.
            if (prevBasketScreenItem.quantity != nextBasketScreenItem.quantity) return Any()
        }

        if (prevBasketScreenItem is BasketScreenItemDelivery && nextBasketScreenItem is BasketScreenItemDelivery) {
            if (prevBasketScreenItem.deliveryTime != nextBasketScreenItem.deliveryTime) return Any()
        }

        if (prevBasketScreenItem is BasketScreenItemOthers && nextBasketScreenItem is BasketScreenItemOthers) {
            // This payload is returned whenever both rows are Others, even with the flag still
            // false. A change in any other field therefore still gets a partial update instead of
            // a full rebind.
            val payloadOnlyOthersChanged = PayloadOthers()

            if (prevBasketScreenItem.currentTakeawayCode != nextBasketScreenItem.currentTakeawayCode) {
                payloadOnlyOthersChanged.isTakeawayCodeChanged = true
            }

            return payloadOnlyOthersChanged
        }

        if (prevBasketScreenItem is BasketScreenItemCarNo && nextBasketScreenItem is BasketScreenItemCarNo) {
            // As with Others, this payload is returned even when the car number is unchanged.
            val payloadOnlyCarNoChanged = PayloadCarNo()

            if (prevBasketScreenItem.currentCarNo != nextBasketScreenItem.currentCarNo) {
                payloadOnlyCarNoChanged.isCarNoChanged = true
            }

            return payloadOnlyCarNoChanged
        }

        if (prevBasketScreenItem is BasketScreenItemDineIn && nextBasketScreenItem is BasketScreenItemDineIn) {
            // Here the dine-in value is compared, and the payload is returned whether or not it
            // changed.
            val payloadOnlyDineInCodeChanged = PayloadDineIn()

            if (prevBasketScreenItem.value != nextBasketScreenItem.value) {
                payloadOnlyDineInCodeChanged.isDineInCodeChanged = true
            }

            return payloadOnlyDineInCodeChanged
        }

        // The promo code payload is built but not returned, so promo code items get a full rebind.
        if (prevBasketScreenItem is BasketScreenItemPromoCode && nextBasketScreenItem is BasketScreenItemPromoCode) {
            val payloadOnlyPromoCodeChanged = PayloadPromoCode()

            if (prevBasketScreenItem.currentPromoCode != nextBasketScreenItem.currentPromoCode) {
                payloadOnlyPromoCodeChanged.isPromoCodeChanged = true
            }
        }

        // Null means no payload, so the adapter rebinds the whole row.
        return null
    }

    /**
     * The flags are mutable so that getChangePayload can create a payload with every flag false
     * and set only the field that changed.
     */
    data class PayloadCarNo(
        var isCarNoChanged: Boolean = false
    )

    data class PayloadOthers(
        var isTakeawayCodeChanged: Boolean = false
    )

    data class PayloadDineIn(
        var isDineInCodeChanged: Boolean = false
    )

    data class PayloadPromoCode(
            var isPromoCodeChanged: Boolean = false
    )
}
