// Stand-in for the payment provider SDK's Google Pay readiness listener.
package com.payu.android.front.sdk.payment_library_google_pay_module.listener

interface GooglePayVerificationListener {
    fun onVerificationCompleted(status: GooglePayVerificationStatus?)

    fun onException(e: Exception)
}
