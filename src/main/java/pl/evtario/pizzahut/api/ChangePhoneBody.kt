/*
 * Pairs a required code string with a required Agreements value.
 */
package pl.evtario.pizzahut.api

data class ChangePhoneBody(
    val code: String,
    val agreements: Agreements
)
