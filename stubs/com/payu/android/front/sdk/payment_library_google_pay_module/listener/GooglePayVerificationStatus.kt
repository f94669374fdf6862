// Stand-in for the payment provider SDK's answers to "can this device pay with Google Pay?".
package com.payu.android.front.sdk.payment_library_google_pay_module.listener

enum class GooglePayVerificationStatus { SUCCESS, ERROR_API_NOT_AVAILABLE }
