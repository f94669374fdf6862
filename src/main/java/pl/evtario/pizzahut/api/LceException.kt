/*
 * Runtime exception carrying an ErrorType; string turns its resource id into text through
 * getString.
 */
package pl.evtario.pizzahut.api

import pl.evtario.pizzahut.util.getString

open class LceException(open val errorType: ErrorType,
                        cause: Throwable? = null) : RuntimeException(cause) {

    open val string get() = getString(stringRes)

    val stringRes get() = errorType.stringRes
}
