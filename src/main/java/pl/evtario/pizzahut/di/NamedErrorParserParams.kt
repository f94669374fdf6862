/*
 * Parameter supplier returning an empty map, so resolution passes no parameters.
 */
package pl.evtario.pizzahut.di

object NamedErrorParserParams : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
