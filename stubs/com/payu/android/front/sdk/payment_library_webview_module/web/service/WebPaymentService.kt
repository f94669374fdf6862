// Stand-in for the payment provider SDK's web payment: opens the payment's link outside the app.
package com.payu.android.front.sdk.payment_library_webview_module.web.service

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.payu.android.front.sdk.payment_library_core_android.events.AuthorizationDetails
import com.payu.android.front.sdk.payment_library_webview_module.web.event.PaymentDetails

/**
 * The link opens in a browser, started for result [REQUEST_CODE]. A browser sends no payment
 * result back, so the activity gets no [PaymentDetails]; a result that carries one (extra
 * [EXTRA_PAYMENT_DETAILS]) can only come from elsewhere.
 */
object WebPaymentService {

    const val REQUEST_CODE = 501
    const val EXTRA_PAYMENT_DETAILS = "paymentDetails"

    @JvmStatic
    fun pay(activity: Activity, details: AuthorizationDetails) {
        // The SDK opens the link in its own web view, which returns PaymentDetails; here an
        // outside browser is started instead.
        activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(details.link)), REQUEST_CODE)
    }

    @JvmStatic
    fun extractPaymentResult(data: Intent): PaymentDetails? =
        data.getSerializableExtra(EXTRA_PAYMENT_DETAILS) as? PaymentDetails
}
