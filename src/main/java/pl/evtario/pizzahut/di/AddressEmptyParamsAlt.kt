/*
 * Returns an empty map as injection parameters on every call.
 */
package pl.evtario.pizzahut.di

internal object AddressEmptyParamsAlt : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
