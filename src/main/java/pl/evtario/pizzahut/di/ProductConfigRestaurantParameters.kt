/*
 * Always returns an empty parameter map, used as the parameter source when resolving
 * RestaurantRepository for product config.
 */
package pl.evtario.pizzahut.di

object ProductConfigRestaurantParameters : Function0<Map<String,Any>> {
    override operator fun invoke(): Map<String,Any> {
        return emptyMap<String,Any>()
    }
}
