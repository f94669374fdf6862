package pl.evtario.pizzahut.di

/**
 * Supplies an empty parameter map, same as EmptyParameters, for a parameterless resolution: each
 * call returns an empty, read-only map.
 */
object EmptyParameters5 : Function0<Map<String, Any>> {
    override fun invoke() : kotlin.collections.Map<String, kotlin.Any> = mapOf()
}
