/*
 * Parameter provider that always returns an empty map for restaurant resolution.
 */
package pl.evtario.pizzahut.di

internal object RestaurantRepositoryEmptyParameters : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> = mapOf()
}
