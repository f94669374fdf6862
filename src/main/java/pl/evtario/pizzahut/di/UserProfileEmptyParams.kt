package pl.evtario.pizzahut.di

/**
 * Supplies no injection parameters when resolving UserProfileRepository; each call returns an
 * empty map.
 */
internal object UserProfileEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
