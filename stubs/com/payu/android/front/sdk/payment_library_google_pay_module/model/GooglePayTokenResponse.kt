// Stand-in for the payment provider SDK's Google Pay result: the card token to pay with.
package com.payu.android.front.sdk.payment_library_google_pay_module.model

class GooglePayTokenResponse(val googlePayToken: String)
