// Stand-in for the payment provider SDK's kinds of payment method.
package com.payu.android.front.sdk.payment_library_payment_methods.model

enum class PaymentType { CARD, PBL, PEX, BLIK_GENERIC, BLIK_AMBIGUITY, BLIK_TOKENS, GOOGLE_PAY }
