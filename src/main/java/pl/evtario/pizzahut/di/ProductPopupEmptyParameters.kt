/*
 * Parameter provider that always supplies an empty map to resolution.
 */
package pl.evtario.pizzahut.di

internal object ProductPopupEmptyParameters : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> = mapOf()
}
