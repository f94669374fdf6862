/*
 * Supplies an empty parameter map, same as EmptyParameters, on each call.
 */
package pl.evtario.pizzahut.di

object EmptyParameters2 : Function0<Map<String, Any>> {
    override fun invoke() : kotlin.collections.Map<String, kotlin.Any> = mapOf()
}
