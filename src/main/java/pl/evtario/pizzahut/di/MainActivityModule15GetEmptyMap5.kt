/*
 * Each invoke returns an empty map from strings to values.
 */
package pl.evtario.pizzahut.di

object MainActivityModule15GetEmptyMap5 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
