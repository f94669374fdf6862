package pl.evtario.pizzahut.api

/**
 * The device (anonymous) session token.
 */
data class TokenResponse(val token: String)
