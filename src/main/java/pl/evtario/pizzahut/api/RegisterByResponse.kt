/*
 * Reports whether registration succeeded and whether phone confirmation is still needed.
 */
package pl.evtario.pizzahut.api

data class RegisterByResponse (
    val isSuccess: Boolean,
    val neededPhoneConfirmation: Boolean
)
