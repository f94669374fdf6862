/*
 * Always returns an empty parameter map, used when ProductDetailsScreenViewModelDefinition
 * resolves AnalyticsHelper.
 */
package pl.evtario.pizzahut.di

object ProductDetailsAnalyticsParameters : Function0<Map<String,Any>> {
    override operator fun invoke(): Map<String,Any> {
        return emptyMap<String,Any>()
    }
}
