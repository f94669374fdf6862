/*
 * On click, validates the order and, if it is valid, submits it and hands each result to
 * SubmitResultConsumer. A value that is too low shows an error instead, and any other validation
 * outcome does nothing.
 */
package pl.evtario.pizzahut.ui.payment

import android.view.View

import androidx.lifecycle.Lifecycle

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.showNetworkError

internal class SubmitOrderClickListener(
    val fragment: PaymentFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (fragment.paymentViewModel.validate()) {
            PaymentValidation.OK -> {
                // submittingOrder is set before updateNextButton so the button reflects the
                // pending submission. SubmitResultConsumer clears it again on an error or on
                // completion.
                fragment.submittingOrder = true
                fragment.updateNextButton()
                fragment.paymentViewModel
                    .submitOrder(fragment.requireActivity())
                    .bindUntilEvent(fragment, Lifecycle.Event.ON_STOP)
                    .subscribe(SubmitResultConsumer(this))
            }
            PaymentValidation.VALUE_TOO_LOW -> {
                showNetworkError(fragment, fragment.getString(R.string.payments_options_payu_too_low_price))
            }
            else -> {
            }
        }
    }
}
