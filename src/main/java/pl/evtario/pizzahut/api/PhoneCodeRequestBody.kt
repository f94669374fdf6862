/*
 * Request body with a phone number, app token and agreements for a phone code.
 */
package pl.evtario.pizzahut.api

data class PhoneCodeRequestBody(val phoneNumber: String, val appToken: String, val agreements: Agreements)
