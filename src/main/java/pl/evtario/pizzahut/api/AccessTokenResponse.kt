/*
 * Holds the single access token string returned by a token request.
 */
package pl.evtario.pizzahut.api

data class AccessTokenResponse(val accesToken: String)
