package pl.evtario.pizzahut.di

object RestaurantEmptyParams : () -> Map<String, Any> {
    /**
     * No parameters are supplied; the returned map is always empty.
     */
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
