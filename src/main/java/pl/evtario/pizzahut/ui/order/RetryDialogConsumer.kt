/*
 * Handles the answer from the load-error dialog: yes reloads the order status; no clears the
 * basket, stops reloading and returns to the main screen.
 */
package pl.evtario.pizzahut.ui.order

import io.reactivex.functions.Consumer

class RetryDialogConsumer(val handler: LoadOrderStatusErrorHandler) : Consumer<Boolean> {

    override fun accept(yesPressed: Boolean) {

        if (yesPressed) {
            handler.statusFragment.loadOrderStatus()
            handler.statusFragment.dialogOnScreen = false
        } else {
            handler.statusFragment.viewModel.clearBasket()
            handler.statusFragment.viewModel.stopOrderStatusReload()
            handler.statusFragment.navigation?.closeAllAndShowMainScreen()
            // Both answers reopen the gate for the next error dialog.
            handler.statusFragment.dialogOnScreen = false
        }
    }

}
