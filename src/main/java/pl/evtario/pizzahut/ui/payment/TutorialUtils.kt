/*
 * Turns the Boolean answer stream of a yes/no dialog into a plain callback for the payment
 * screens.
 */
package pl.evtario.pizzahut.ui.payment

import android.view.View
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.ObservableDialogs

object TutorialUtils {

    /**
     * Asks whether to cancel the order; onConfirmed runs only on a yes, a no or dismiss does
     * nothing.
     */
    fun showCancelOrderDialog(view: View, onConfirmed: () -> Unit) {
        ObservableDialogs
            .dialogYesNo(view.context, message = view.context.getString(R.string.order_cancel_question))
            .subscribe { confirmed ->
                if (confirmed) {
                    // Runs on whatever thread dialogYesNo emits on, as no scheduler is set here.
                    onConfirmed()
                }
            }
    }
}
