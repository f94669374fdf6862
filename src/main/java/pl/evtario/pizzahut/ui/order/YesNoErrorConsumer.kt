/*
 * Routes the two buttons of the status-load error dialog back into the order status fragment and
 * its view model.
 */
package pl.evtario.pizzahut.ui.order

import io.reactivex.functions.Consumer

/**
 * Answer to the status-load error dialog: retry loads the status again, cancel abandons the order
 * flow and returns to the main screen.
 */
class YesNoErrorConsumer(val statusFragment: OrderStatusFragment) : Consumer<Boolean> {
    override fun accept(yesPressed: Boolean) {
        if (yesPressed) {
            statusFragment.loadOrderStatus()
        } else {
            // The basket is cleared and reloading stopped before navigating, so neither outlives
            // the abandoned order.
            statusFragment.viewModel.clearBasket()
            statusFragment.viewModel.stopOrderStatusReload()
            statusFragment.navigation?.closeAllAndShowMainScreen()
        }
    }
}
