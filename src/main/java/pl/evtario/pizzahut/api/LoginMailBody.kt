/*
 * Email and password credentials sent by LoginService.loginByMail.
 */
package pl.evtario.pizzahut.api

data class LoginMailBody(
    val email: String,
    val password: String
)
