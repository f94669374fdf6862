/*
 * Ignores its input and smoothly scrolls the basket list to the first dine-in item of type guest
 * count. It then posts GuestCountFocusRunnable to run 200 ms later.
 */
package pl.evtario.pizzahut.ui.basket

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.binders.BasketScreenItemDineIn
import pl.evtario.pizzahut.ui.basket.binders.DineInFieldType

class GuestCountScrollConsumer(private val fragment: BasketSummaryFragment) : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
        // indexOfFirst gives -1 when the adapter data has no such item.
        val pos = fragment.adapter.data.indexOfFirst { it is BasketScreenItemDineIn && it.type == DineInFieldType.GUEST_COUNT }

        fragment.requireView().findViewById<RecyclerView>(R.id.basketScreenRecycler).smoothScrollToPosition(pos)
        fragment.requireView().findViewById<RecyclerView>(R.id.basketScreenRecycler).postDelayed(GuestCountFocusRunnable(fragment), 200L)
    }
}
