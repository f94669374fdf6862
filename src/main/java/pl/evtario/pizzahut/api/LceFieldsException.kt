/*
 * LceException that also carries field errors.
 */
package pl.evtario.pizzahut.api

import pl.evtario.pizzahut.util.unknownError

class LceFieldsException(override val errorType: ErrorType,
                         val fieldErrors: List<FieldsError>,
                         cause: Throwable? = null) : LceException(errorType, cause) {

    /**
     * Puts one message per line and uses unknownError() for null messages; with no field errors it
     * falls back to the errorType text.
     */
    override val string
        get() =
            if (fieldErrors.isNotEmpty()) fieldErrors.joinToString("\n") { it.message ?: unknownError() }
            else super.string

}
