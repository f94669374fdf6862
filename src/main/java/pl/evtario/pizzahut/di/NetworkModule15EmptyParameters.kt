/*
 * Returns an empty map wherever a Koin resolution needs parameters supplied.
 */
package pl.evtario.pizzahut.di

internal object NetworkModule15EmptyParameters : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
