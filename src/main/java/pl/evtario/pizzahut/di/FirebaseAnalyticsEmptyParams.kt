/*
 * Supplies an empty parameter map when a FirebaseAnalytics instance is resolved.
 */
package pl.evtario.pizzahut.di

object FirebaseAnalyticsEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
