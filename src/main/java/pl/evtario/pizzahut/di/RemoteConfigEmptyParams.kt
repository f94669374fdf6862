/*
 * Supplies an empty parameter map when UpdateRepositoryFactory resolves its
 * RemoteConfigRepository.
 */
package pl.evtario.pizzahut.di

object RemoteConfigEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
