package pl.evtario.pizzahut.api

/**
 * Outcome of an address change; defaults to false, so a body without the flag reads as a failure.
 */
data class SuccessResponse(val isSuccess: Boolean = false)
