/*
 * Shows a retry-or-cancel dialog for an order status error message. The fragment's dialogOnScreen
 * flag lets only one such dialog open at a time, and RetryDialogConsumer clears it after an
 * answer.
 */
package pl.evtario.pizzahut.ui.order

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.view.LoadingLayout

class LoadOrderStatusErrorHandler(val statusFragment: OrderStatusFragment) : (String?) -> Unit {

    override fun invoke(message: String?) {
        // Null or empty messages are ignored. The flag is set before the dialog opens, so errors
        // arriving meanwhile are dropped.
        if (!message.isNullOrEmpty() && !statusFragment.dialogOnScreen) {
            statusFragment.dialogOnScreen = true
            ObservableDialogs.dialogYesNoError(
                statusFragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).context,
                message = message,
                yesText = statusFragment.getString(R.string.retry),
                noText = statusFragment.getString(R.string.cancel)
            )
                .subscribe(RetryDialogConsumer(this@LoadOrderStatusErrorHandler))
        }
    }
}
