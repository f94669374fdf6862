// Stand-in for the payment provider SDK's authorization kinds of a web payment.
package com.payu.android.front.sdk.payment_library_core_android.events

enum class PaymentAuthorization { PAY_BY_LINK, _3DS }
