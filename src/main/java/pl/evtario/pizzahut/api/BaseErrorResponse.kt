/*
 * Error payload grouping per-field error entries, each holding a message.
 */
package pl.evtario.pizzahut.api

data class BaseErrorResponse(
    val fieldErrors: List<BaseErrorBody>
)
