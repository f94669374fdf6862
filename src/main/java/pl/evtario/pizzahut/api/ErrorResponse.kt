/*
 * Holds a list of field errors, empty by default.
 */
package pl.evtario.pizzahut.api

data class ErrorResponse(val fieldErrors: List<FieldsError> = listOf())
