// Stand-in for the payment provider SDK's Google Pay cart: the amount (in the currency's minor unit) to pay.
package com.payu.android.front.sdk.payment_library_google_pay_module.builder

import com.payu.android.front.sdk.payment_library_google_pay_module.model.Currency

class Cart private constructor(val currency: Currency, val totalPrice: Int) {

    class Builder {
        private var currency = Currency.PLN
        private var totalPrice = 0

        fun withCurrency(currency: Currency) = apply { this.currency = currency }

        fun withTotalPrice(totalPrice: Int) = apply { this.totalPrice = totalPrice }

        fun build() = Cart(currency, totalPrice)
    }
}
