package pl.evtario.pizzahut.di

/**
 * Supplies no injection parameters when resolving a restaurant dependency; the returned map is
 * always empty.
 */
internal object RestaurantEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
