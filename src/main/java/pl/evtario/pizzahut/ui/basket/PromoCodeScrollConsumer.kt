/*
 * Ignores the dialog answer and smoothly scrolls the basket list to one before the view model's
 * promoCodeScreenPosition, so a value of 5 scrolls to position 4.
 */
package pl.evtario.pizzahut.ui.basket

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.functions.Consumer

import pl.evtario.pizzahut.R

class PromoCodeScrollConsumer(private val fragment: BasketSummaryFragment) : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
        fragment.requireView().findViewById<RecyclerView>(R.id.basketScreenRecycler).smoothScrollToPosition(fragment.viewModel.promoCodeScreenPosition - 1)
    }
}
