/*
 * Single error entry carrying only its message text.
 */
package pl.evtario.pizzahut.api

data class BaseErrorBody(
    val message: String
)
