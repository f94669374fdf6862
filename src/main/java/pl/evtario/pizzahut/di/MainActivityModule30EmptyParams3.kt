/*
 * Supplies an empty parameter map for MainActivityModule30's SessionRepository lookup.
 */
package pl.evtario.pizzahut.di

/**
 * Empty definition parameters
 */
object MainActivityModule30EmptyParams3 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
