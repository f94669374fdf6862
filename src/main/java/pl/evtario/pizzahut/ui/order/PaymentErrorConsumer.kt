/*
 * Ignores the Boolean it receives, so any answer of the cancelled-payment dialog clears the order
 * and leaves the status screen.
 */
package pl.evtario.pizzahut.ui.order

import io.reactivex.functions.Consumer

/**
 * Closes the cancelled-payment dialog the same way as the payment error status: the order is
 * cleared first, then the screen is left.
 */
class PaymentErrorConsumer(val statusFragment: OrderStatusFragment) : Consumer<Boolean> {
    override fun accept(aBoolean: Boolean) {
        statusFragment.clearOrder()
        statusFragment.handleOnBack()
    }
}
