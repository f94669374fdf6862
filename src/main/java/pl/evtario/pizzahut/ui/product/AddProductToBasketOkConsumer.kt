/*
 * Handles the OK dialog from AddProductToBasketConsumer: whatever value arrives, the details
 * screen closes first and then the basket summary opens.
 */
package pl.evtario.pizzahut.ui.product

import io.reactivex.functions.Consumer

class AddProductToBasketOkConsumer(private val parent: AddProductToBasketConsumer)
    : Consumer<Boolean> {
    override fun accept(ignore: Boolean) {
        parent.fragment.navigation?.closeProductDetailsScreen()
        parent.fragment.navigation?.showBasketSummaryScreen()
    }

}
