/*
 * Supplies no injection parameters: each call yields an empty map.
 */
package pl.evtario.pizzahut.di

internal object SessionEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
