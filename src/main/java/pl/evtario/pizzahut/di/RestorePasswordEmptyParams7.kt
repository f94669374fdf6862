/*
 * Invoking this object returns an empty String-to-Any parameter map.
 */
package pl.evtario.pizzahut.di

object RestorePasswordEmptyParams7 : Function0<Map<String, Any>> {

    override fun invoke() = emptyMap<String, Any>()
}
