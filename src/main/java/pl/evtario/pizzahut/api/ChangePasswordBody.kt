/*
 * Carries the current password plus the new password entered twice.
 */
package pl.evtario.pizzahut.api

data class ChangePasswordBody(
    val currentPassword: String,
    val newPassword: String,
    val repeatPassword: String
)
