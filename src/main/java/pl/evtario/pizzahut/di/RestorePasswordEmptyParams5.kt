/*
 * Supplies an empty parameter map each time this object is invoked.
 */
package pl.evtario.pizzahut.di

object RestorePasswordEmptyParams5 : Function0<Map<String, Any>> {

    override fun invoke() = emptyMap<String, Any>()
}
