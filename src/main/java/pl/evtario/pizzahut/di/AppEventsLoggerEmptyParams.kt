/*
 * Supplies an empty parameter map when an AppEventsLogger instance is resolved.
 */
package pl.evtario.pizzahut.di

object AppEventsLoggerEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
