/*
 * Gives the two results of a payment check: the value is too low, or it passes.
 */
package pl.evtario.pizzahut.ui.payment

enum class PaymentValidation {
    VALUE_TOO_LOW,
    OK
}
