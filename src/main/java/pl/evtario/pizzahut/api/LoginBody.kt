/*
 * Request body pairing a phone number and code with agreement consents.
 */
package pl.evtario.pizzahut.api

data class LoginBody(
    val phoneNumber: String,
    val code: String,
    val agreements: Agreements
)
