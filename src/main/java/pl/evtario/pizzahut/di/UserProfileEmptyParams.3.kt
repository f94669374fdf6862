package pl.evtario.pizzahut.di

object UserProfileEmptyParams : Function0<Map<String, Any>> {
    /**
     * Supplies no injection parameters; each call returns an empty map.
     */
    override fun invoke(): Map<String, Any> = emptyMap<String, Any>()
}
