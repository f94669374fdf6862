/*
 * Supplies an empty, read-only parameter map for a parameterless resolution.
 */
package pl.evtario.pizzahut.di

object EmptyParameters : Function0<Map<String, Any>> {
    override fun invoke() : kotlin.collections.Map<String, kotlin.Any> = mapOf()
}
