/*
 * Supplies an empty parameter map on every invoke and holds no state.
 */
package pl.evtario.pizzahut.di

/**
 * Empty definition parameters
 */
object MainActivityModule30EmptyParams5 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
