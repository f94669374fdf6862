/*
 * Empty parameter map LoginRepositoryFactory passes when resolving AnalyticsHelper.
 */
package pl.evtario.pizzahut.di

internal object EmptyParams3Get15 : Function0<Map<String, Any>> {
    override operator fun invoke(): Map<String, Any> { return emptyMap() }
}
