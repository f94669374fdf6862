/*
 * Empty parameter map passed with the AnalyticsHelper lookup in MainActivityModule18.
 */
package pl.evtario.pizzahut.di

object MainActivityModule18Get7 : () -> Map<String, Any> {
    override operator fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
