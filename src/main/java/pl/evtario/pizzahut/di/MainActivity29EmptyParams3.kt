/*
 * Supplies an empty parameter map each time this function is invoked.
 */
package pl.evtario.pizzahut.di

object MainActivity29EmptyParams3 : Function0<Map<String,Any>> {
    override fun invoke() = mapOf<String,Any>()
}
