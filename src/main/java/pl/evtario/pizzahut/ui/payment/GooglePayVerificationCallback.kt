/*
 * Shows the Google Pay option only when the readiness check reports SUCCESS; any other status,
 * including null, hides it.
 */
package pl.evtario.pizzahut.ui.payment

import com.payu.android.front.sdk.payment_library_google_pay_module.listener.GooglePayVerificationListener
import com.payu.android.front.sdk.payment_library_google_pay_module.listener.GooglePayVerificationStatus

internal class GooglePayVerificationCallback(private val parent: PaymentMethodsObserver) : GooglePayVerificationListener {
    /**
     * An exception during the readiness check is handled the same way as a failed verification, so
     * Google Pay stays hidden.
     */
    override fun onException(e: Exception) {
        parent.fragment.googlePay.visible(false)
    }

    override fun onVerificationCompleted(status: GooglePayVerificationStatus?) {
        if (status == GooglePayVerificationStatus.SUCCESS)
            parent.fragment.googlePay.visible(true)
        else
            parent.fragment.googlePay.visible(false)
    }
}
