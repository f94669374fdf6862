/*
 * Returns an empty map; the splash provider passes it when resolving StoreRepository.
 */
package pl.evtario.pizzahut.di

object MainActivityModule14GetEmptyMap7 : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
