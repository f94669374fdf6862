// Stand-in for the payment provider SDK's CVV check outcomes.
package com.payu.android.front.sdk.payment_add_card_module.status

enum class CvvPaymentStatus { SUCCESS, CANCEL_PAYMENT, PAYMENT_ERROR }
