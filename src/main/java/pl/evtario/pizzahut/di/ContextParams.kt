/*
 * Parameter supplier returning an empty map, so resolution passes no parameters.
 */
package pl.evtario.pizzahut.di

object ContextParams : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
