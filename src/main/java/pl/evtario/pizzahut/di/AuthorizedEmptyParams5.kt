/*
 * Returns an empty parameter map on every call, for parameterless resolutions.
 */
package pl.evtario.pizzahut.di

import kotlin.jvm.functions.Function0

object AuthorizedEmptyParams5 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> =
            emptyMap()
}
