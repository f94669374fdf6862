/*
 * Describes one field error; the field, code and message may each be null.
 */
package pl.evtario.pizzahut.api

data class FieldsError(
        val field: String?,
        val code: String?,
        val message: String?)
