/*
 * Supplies an empty parameter map for MainActivityModule30's RestaurantRepository lookup.
 */
package pl.evtario.pizzahut.di

/**
 * Empty definition parameters
 */
object MainActivityModule30EmptyParams15 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
