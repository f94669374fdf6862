package pl.evtario.pizzahut.di

/**
 * Supplies no injection parameters, so the order repository is resolved with an empty parameter
 * map: no injection parameters are passed when resolving.
 */
internal object OrderRepositoryEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
