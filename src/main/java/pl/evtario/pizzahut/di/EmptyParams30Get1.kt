/*
 * Stateless singleton returning an empty String-to-Any map on every call.
 */
package pl.evtario.pizzahut.di

internal object EmptyParams30Get1 : Function0<Map<String, Any>> {
    override operator fun invoke(): Map<String, Any> { return emptyMap() }
}
