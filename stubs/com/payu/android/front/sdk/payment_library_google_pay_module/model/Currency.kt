// Stand-in for the payment provider SDK's Google Pay currencies.
package com.payu.android.front.sdk.payment_library_google_pay_module.model

enum class Currency { PLN }
