/*
 * Password-login reply; unlike LoginResponse, its popup flag may be null.
 */
package pl.evtario.pizzahut.api

data class LoginMailResponse(
    val token: String,
    val user: User,
    val showNewAcceptAgreementPopup: Boolean?
)
