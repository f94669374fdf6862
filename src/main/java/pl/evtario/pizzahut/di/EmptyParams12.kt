/*
 * Returns a new empty parameter map each time it is invoked.
 */
package pl.evtario.pizzahut.di

object EmptyParams12 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = mapOf()
}
