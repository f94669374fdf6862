/*
 * Asks the user in a yes/no dialog whether to cancel the order and passes the answer to
 * CancelOrderConfirmConsumer.
 */
package pl.evtario.pizzahut.ui.payment

import android.view.View

import androidx.lifecycle.Lifecycle

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.ObservableDialogs

internal class CancelOrderClickListener(
    val fragment: PaymentFragment,
    private val rootView: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The subscription is disposed when the fragment reaches ON_STOP, so an answer given after
        // that point is not delivered.
        ObservableDialogs
            .dialogYesNo(
                rootView.context,
                message = fragment.getString(R.string.order_cancel_question)
            )
            .bindUntilEvent(fragment, Lifecycle.Event.ON_STOP)
            .subscribe(CancelOrderConfirmConsumer(this))
    }
}
