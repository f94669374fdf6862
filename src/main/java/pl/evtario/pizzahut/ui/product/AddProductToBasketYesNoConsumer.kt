/*
 * Handles the two-choice dialog from AddProductToBasketConsumer: both answers close the details
 * screen, and only a false answer then also opens the basket summary screen.
 */
package pl.evtario.pizzahut.ui.product

import io.reactivex.functions.Consumer

class AddProductToBasketYesNoConsumer(private val parent: AddProductToBasketConsumer)
    : Consumer<Boolean> {
    override fun accept(yesClicked: Boolean) {
        if (yesClicked) {
            parent.fragment.navigation?.closeProductDetailsScreen()
        } else {
            parent.fragment.navigation?.closeProductDetailsScreen()
            parent.fragment.navigation?.showBasketSummaryScreen()
        }
    }

}
