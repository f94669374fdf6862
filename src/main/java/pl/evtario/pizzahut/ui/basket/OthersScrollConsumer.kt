/*
 * Ignores its input and smoothly scrolls the basket list to the first BasketScreenItemOthers
 * entry. It then posts OthersTableNrFocusRunnable to run 200 ms later.
 */
package pl.evtario.pizzahut.ui.basket

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemOthers

class OthersScrollConsumer(private val fragment: BasketSummaryFragment) : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
        // Yields -1 when the adapter holds no BasketScreenItemOthers item.
        val pos = fragment.adapter.data.indexOfFirst { it is BasketScreenItemOthers }

        fragment.requireView().findViewById<RecyclerView>(R.id.basketScreenRecycler).smoothScrollToPosition(pos)
        fragment.requireView().findViewById<RecyclerView>(R.id.basketScreenRecycler).postDelayed(OthersTableNrFocusRunnable(fragment), 200L)
    }
}
