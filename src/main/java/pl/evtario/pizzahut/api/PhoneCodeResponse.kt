/*
 * Holds a success flag from a phone code call, defaulting to false when not passed.
 */
package pl.evtario.pizzahut.api

data class PhoneCodeResponse(val isSuccess: Boolean = false)
