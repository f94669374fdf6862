/*
 * Supplies an empty parameter map, so resolution receives no injection parameters.
 */
package pl.evtario.pizzahut.di

internal object OrderStatusEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
