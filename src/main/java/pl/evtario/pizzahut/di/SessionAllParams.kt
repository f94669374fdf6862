/*
 * A stateless parameter supplier that always returns an empty map.
 */
package pl.evtario.pizzahut.di

object SessionAllParams : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> = emptyMap()
}
