package pl.evtario.pizzahut.api

/**
 * Outcome of a profile, avatar, invoice or default-address call; the flag is named success here.
 */
data class RightResponse(val success: Boolean = false)
