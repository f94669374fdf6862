/*
 * Selecting Google Pay hides the tutorial, records Google Pay as the payment method using the
 * default preferences, and refreshes the next button.
 */
package pl.evtario.pizzahut.ui.payment

import android.view.View

internal class GooglePayClickListener(
    private val parent: PaymentMethodsObserver
) : View.OnClickListener {
    override fun onClick(v: View?) {
        parent.fragment.removeTutorial()
        parent.fragment.paymentViewModel.updatePaymentMethod(PaymentTypeView.GOOGLE_PAY, parent.fragment.defaultPrefs)
        parent.fragment.updateNextButton()
    }
}
