package pl.evtario.pizzahut.api

/**
 * A success with a non-empty message means the change still waits for confirmation (an SMS code
 * or an e-mail link); the message says which.
 */
data class UpdateUserProfileResponse(val isSuccess: Boolean = false, val message: String? = null)
