/*
 * Handles the cancel dialog's answer: yes clears the basket and then returns to the main screen,
 * while no changes nothing.
 */
package pl.evtario.pizzahut.ui.payment

import io.reactivex.functions.Consumer

internal class CancelOrderConfirmConsumer(private val parent: CancelOrderClickListener) : Consumer<Boolean> {
    override fun accept(confirmed: Boolean) {
        if (confirmed) {
            parent.fragment.paymentViewModel.clearBasket()
            parent.fragment.navigation?.closeAllAndShowMainScreen()
        }
    }
}
