package pl.evtario.pizzahut.di

/**
 * Supplies an empty parameter map, so no injection parameters are passed when resolving.
 */
object OrderRepositoryEmptyParams : Function0<Map<String, Any>> {

    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
