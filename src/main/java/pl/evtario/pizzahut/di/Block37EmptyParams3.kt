/*
 * Provides no parameters: invoking it returns an empty String-to-Any map.
 */
package pl.evtario.pizzahut.di

object Block37EmptyParams3 : Function0<Map<String, Any>> {

    override fun invoke() = emptyMap<String, Any>()
}
