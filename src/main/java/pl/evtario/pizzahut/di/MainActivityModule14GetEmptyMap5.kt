/*
 * Returns an empty map; the splash provider passes it when resolving UpdateRepository.
 */
package pl.evtario.pizzahut.di

object MainActivityModule14GetEmptyMap5 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
