/*
 * Maps each on-screen payment option to an API payment type; PAYU, BLIK, GOOGLE_PAY and TWISTO all
 * map to ONLINE, while CARD and CASH each map to their own type.
 */
package pl.evtario.pizzahut.ui.payment

import pl.evtario.pizzahut.api.PaymentTypeApi

enum class PaymentTypeView(val paymentTypeApi: PaymentTypeApi) {
    PAYU(PaymentTypeApi.ONLINE),
    BLIK(PaymentTypeApi.ONLINE),
    CARD(PaymentTypeApi.CARD_DEL),
    CASH(PaymentTypeApi.CASH),
    GOOGLE_PAY(PaymentTypeApi.ONLINE),
    TWISTO(PaymentTypeApi.ONLINE)
}
