/*
 * Holds one snapshot of a load: a loading flag, a result, or an LceException. The companion
 * factories build each of these states, and message turns the error into display text.
 */
package pl.evtario.pizzahut.model

import pl.evtario.pizzahut.api.ErrorType
import pl.evtario.pizzahut.api.LceException
import pl.evtario.pizzahut.api.LceFieldsException
import pl.evtario.pizzahut.util.unknownError

data class Lce<out T>(val isLoading: Boolean = false, val data: T? = null,
                      val error: LceException? = null) {
    val isError: Boolean get() {
        return data == null
    }
    /**
     * Falls back to a new UNKNOWN LceException when error is null, so message always has an error
     * to read.
     */
    val requireError: LceException get() = error ?: LceException(ErrorType.UNKNOWN)
    val message: String get() {
        val err = requireError
        // Field errors come out one per line, and each null message is replaced by unknownError().
        return when (err) {
            is LceFieldsException -> err.fieldErrors.joinToString("\n") { it.message ?: unknownError() }
            else -> err.string
        }
    }

    companion object {
        fun <T> data(data: T): Lce<T> {
            return Lce(false, data)
        }

        fun <T> error(error: LceException): Lce<T> {
            return Lce(false, null, error)
        }

        fun <T> error(errorType: ErrorType): Lce<T> {
            return Lce(false, null, LceException(errorType))
        }

        fun <T> loading(): Lce<T> {
            return Lce(true)
        }
    }
}
