/*
 * Carries an email address and a code, both required non-null strings.
 */
package pl.evtario.pizzahut.api

data class ConfirmPhoneBySmsBody(val emailAddress: String, val code: String)
