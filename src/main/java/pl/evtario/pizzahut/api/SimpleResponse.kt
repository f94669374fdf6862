package pl.evtario.pizzahut.api

/**
 * Plain outcome of an account call; message carries the server's text when there is one.
 */
data class SimpleResponse(val isSuccess: Boolean = false, val message: String? = null)
