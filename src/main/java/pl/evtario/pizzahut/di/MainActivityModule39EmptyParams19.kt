/*
 * Invoking this object always gives back an empty parameter map.
 */
package pl.evtario.pizzahut.di

object MainActivityModule39EmptyParams19 : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
