// Stand-in for the payment provider SDK's Google Pay service, on a device without the Google Pay wallet.
package com.payu.android.front.sdk.payment_library_google_pay_module.service

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.wallet.AutoResolveHelper
import com.payu.android.front.sdk.payment_library_google_pay_module.builder.Cart
import com.payu.android.front.sdk.payment_library_google_pay_module.listener.GooglePayVerificationListener
import com.payu.android.front.sdk.payment_library_google_pay_module.listener.GooglePayVerificationStatus
import com.payu.android.front.sdk.payment_library_google_pay_module.model.GooglePayTokenResponse

/**
 * There is no Google Pay wallet here: readiness is always ERROR_API_NOT_AVAILABLE, and a card
 * request comes back to the activity as request [REQUEST_CODE] with [AutoResolveHelper.RESULT_ERROR].
 * A result carrying a token (extra [EXTRA_GOOGLE_PAY_TOKEN]) can only come from elsewhere.
 */
@Suppress("UNUSED_PARAMETER")
class GooglePayService(private val activity: Activity?) {

    fun isReadyToPay(listener: GooglePayVerificationListener) {
        // The SDK asks Google Play services whether the device can pay; here the answer is fixed,
        // whatever the device.
        listener.onVerificationCompleted(GooglePayVerificationStatus.ERROR_API_NOT_AVAILABLE)
    }

    fun requestGooglePayCard(cart: Cart, merchantPosId: String, packageName: String) {
        val activity = activity ?: return
        val error = Intent().putExtra(EXTRA_ERROR_STATUS, "Google Pay is not available on this device")
        // null where the system hands out no pending results (Robolectric's, for one)
        activity.createPendingResult(REQUEST_CODE, error, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
            ?.send(AutoResolveHelper.RESULT_ERROR)
    }

    fun handleGooglePayResultData(data: Intent): GooglePayTokenResponse? =
        data.getStringExtra(EXTRA_GOOGLE_PAY_TOKEN)?.let { GooglePayTokenResponse(it) }

    fun handleGooglePayErrorStatus(data: Intent?): String? = data?.getStringExtra(EXTRA_ERROR_STATUS)

    companion object {
        const val REQUEST_CODE = 1236
        const val EXTRA_GOOGLE_PAY_TOKEN = "googlePayToken"
        const val EXTRA_ERROR_STATUS = "googlePayErrorStatus"
    }
}
