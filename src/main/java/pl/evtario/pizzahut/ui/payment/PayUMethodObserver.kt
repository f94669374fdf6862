/*
 * Tells the view model whether the PayU widget currently has a payment method chosen, and reports
 * false whenever the widget's method becomes null.
 */
package pl.evtario.pizzahut.ui.payment

import androidx.lifecycle.Observer

import com.payu.android.front.sdk.payment_library_payment_methods.model.PaymentMethod

import timber.log.Timber

internal class PayUMethodObserver(private val parent: PaymentMethodsObserver) : Observer<PaymentMethod?> {
    override fun onChanged(method: PaymentMethod?) {
        Timber.e("payUWidget.paymentMethod")
        parent.fragment.paymentViewModel.payUMethodChosen(method != null)
    }
}
