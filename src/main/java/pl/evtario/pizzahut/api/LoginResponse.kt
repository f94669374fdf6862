/*
 * Phone-login reply from LoginService.login, with user as a plain String.
 */
package pl.evtario.pizzahut.api

data class LoginResponse(
    val token: String,
    val user: String,
    val showNewAcceptAgreementPopup: Boolean
)
