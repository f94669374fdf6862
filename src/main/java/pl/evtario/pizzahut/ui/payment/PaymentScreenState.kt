/*
 * Holds the payment screen's state: the chosen payment type, the invoice toggle and its data, the
 * PayU choice, and finish and PayU-error flags, which both default to false.
 */
package pl.evtario.pizzahut.ui.payment

import pl.evtario.pizzahut.api.Invoice

data class PaymentScreenState(
    val paymentType: PaymentTypeView?,
    val isInvoiceChecked: Boolean,
    val invoiceData: Invoice?,
    val payUMethodChosen: Boolean,
    val finish: Boolean = false,
    val payUError: Boolean = false
)
