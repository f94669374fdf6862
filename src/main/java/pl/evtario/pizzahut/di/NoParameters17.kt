/*
 * Supplies an empty parameter map, so the resolution receives no parameters.
 */
package pl.evtario.pizzahut.di

object NoParameters17 : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> =
        emptyMap()
}
