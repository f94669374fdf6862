/*
 * Lets RecyclerView's DiffUtil compare two coupon list snapshots: rows match by coupon value and
 * count as unchanged only when the whole data class is equal.
 */
package pl.evtario.pizzahut.ui.coupons

import androidx.recyclerview.widget.DiffUtil

class CouponsDiffCallback(
        private val oldList: List<CouponScreenItem>,
        private val newList: List<CouponScreenItem>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return oldItem.javaClass == newItem.javaClass
                && oldItem.coupon.couponValue == newItem.coupon.couponValue
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition] == newList[newItemPosition]

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // A new non-null object marks a change to the revealed flag alone; for example, the same
        // coupon going from revealed false to true returns a payload, and the binder then fades
        // the mask instead of rebinding.
        return if (oldItem != newItem && oldItem.coupon == newItem.coupon) {
            object : Any() {}
        } else {
            null
        }
    }
}
