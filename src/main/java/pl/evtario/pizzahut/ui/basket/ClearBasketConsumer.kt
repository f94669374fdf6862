/*
 * Clears the basket and closes the screen only when the answer is true; false or null does
 * nothing.
 */
package pl.evtario.pizzahut.ui.basket

import io.reactivex.functions.Consumer

class ClearBasketConsumer(private val fragment: BasketSummaryFragment) : Consumer<Boolean> {
    override fun accept(yesSelected: Boolean?) {
        if (yesSelected != null && yesSelected) {
            fragment.clearBasket()
            fragment.closeThisScreen()
        }
    }
}
