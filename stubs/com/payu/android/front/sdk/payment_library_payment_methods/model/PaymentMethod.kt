// Stand-in for the payment provider SDK's payment method: one entry the method chooser offers.
package com.payu.android.front.sdk.payment_library_payment_methods.model

/** [value] names the method to the payment server: a card token or a pay-by-link code. */
data class PaymentMethod(
    val paymentType: PaymentType,
    val value: String,
    val name: String,
    val brandImageUrl: String?,
    val status: String?,
    val preferred: Boolean = false
)
