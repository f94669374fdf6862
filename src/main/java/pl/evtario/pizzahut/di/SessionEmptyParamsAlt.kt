/*
 * Returns an empty map, so a resolve gets no parameters.
 */
package pl.evtario.pizzahut.di

internal object SessionEmptyParamsAlt : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
