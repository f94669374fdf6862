// Stand-in for the payment provider SDK's outcomes of a web payment.
package com.payu.android.front.sdk.payment_library_webview_module.web.authorization

enum class WebPaymentStatus { SUCCESS, CANCEL_PAYMENT, PAYMENT_ERROR, SSL_VALIDATION_ERROR, WARNING_CONTINUE_CVV }
