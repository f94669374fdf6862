/*
 * Phone-code request body that adds a user name to the phone number, token and agreements.
 */
package pl.evtario.pizzahut.api

data class PhoneCodeMailRequestBody(val phoneNumber: String, val userName: String, val appToken: String, val agreements: Agreements)
