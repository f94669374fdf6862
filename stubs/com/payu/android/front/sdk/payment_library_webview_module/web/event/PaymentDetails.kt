// Stand-in for the payment provider SDK's web payment result.
package com.payu.android.front.sdk.payment_library_webview_module.web.event

import com.payu.android.front.sdk.payment_library_webview_module.web.authorization.WebPaymentStatus
import java.io.Serializable

class PaymentDetails(val webPaymentStatus: WebPaymentStatus?) : Serializable
