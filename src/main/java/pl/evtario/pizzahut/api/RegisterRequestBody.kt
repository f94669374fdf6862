/*
 * Mutable registration payload; lastName and continueUrl default to empty strings,
 * activationMethod to EMAIL.
 */
package pl.evtario.pizzahut.api

data class RegisterRequestBody(
    var email: String,
    var firstName:String,
    var lastName:String="",
    var password:String,
    var repeatPassword: String,
    var phoneNo:String,
    var agreements: Agreements?,
    var continueUrl: String? = "",
    var activationMethod: String = "EMAIL"
)
