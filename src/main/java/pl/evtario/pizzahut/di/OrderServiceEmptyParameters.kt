/*
 * Returns an empty parameter map for resolving the order service's Retrofit.
 */
package pl.evtario.pizzahut.di

internal object OrderServiceEmptyParameters : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
