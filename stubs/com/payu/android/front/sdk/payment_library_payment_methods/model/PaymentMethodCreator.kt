// Stand-in for the payment provider SDK's payment method builders: saved cards and pay-by-link methods.
package com.payu.android.front.sdk.payment_library_payment_methods.model

object PaymentMethodCreator {

    fun cardBuilder() = CardBuilder()

    fun pblBuilder() = PblBuilder()

    /** A saved card, shown by its scheme, masked number and expiry. */
    class CardBuilder {
        private var brandImageUrl: String? = null
        private var expirationMonth: Int? = null
        private var expirationYear: Int? = null
        private var numberMasked = ""
        private var scheme = ""
        private var value = ""
        private var preferred = false
        private var status: String? = null

        fun withBrandImageUrl(url: String) = apply { brandImageUrl = url }
        fun withCardExpirationMonth(month: Int) = apply { expirationMonth = month }
        fun withCardExpirationYear(year: Int) = apply { expirationYear = year }
        fun withCardNumberMasked(number: String) = apply { numberMasked = number }
        fun withCardScheme(scheme: String) = apply { this.scheme = scheme }
        fun withValue(value: String) = apply { this.value = value }
        fun withPreferred(preferred: Boolean?) = apply { this.preferred = preferred == true }
        fun withStatus(status: String) = apply { this.status = status }

        fun build(): PaymentMethod {
            val expiry = if (expirationMonth != null && expirationYear != null)
                " %02d/%d".format(expirationMonth, expirationYear) else ""
            return PaymentMethod(PaymentType.CARD, value, "$scheme $numberMasked$expiry".trim(), brandImageUrl, status, preferred)
        }
    }

    /** A pay-by-link method; BLIK codes ("blik") are BLIK payments. */
    class PblBuilder {
        private var brandImageUrl: String? = null
        private var name = ""
        private var value = ""
        private var status: String? = null

        fun withBrandImageUrl(url: String) = apply { brandImageUrl = url }
        fun withName(name: String) = apply { this.name = name }
        fun withValue(value: String) = apply { this.value = value }
        fun withStatus(status: String) = apply { this.status = status }

        fun build() = PaymentMethod(
            if (value == "blik") PaymentType.BLIK_GENERIC else PaymentType.PBL, value, name, brandImageUrl, status)
    }
}
