/*
 * Builds an UpdateRepository for Koin. It resolves a RemoteConfigRepository by type from the Koin
 * context, using an empty parameter map, and passes it to the repository's constructor.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.RemoteConfigRepository
import pl.evtario.pizzahut.repository.UpdateRepository

internal class UpdateRepositoryFactory(
    private val applicationContext: Context
) : Function1<ParameterProvider, UpdateRepository> {
    override fun invoke(
        it: ParameterProvider
    ): UpdateRepository {
        val koinContext = applicationContext.koinContext
        // The lookup goes through BeanClassSearchAll, so it matches by class alone, not by name.
        // If the registry yields something other than a RemoteConfigRepository, the cast throws.
        val firebaseRemoteConfigWrapper: RemoteConfigRepository =
            koinContext.resolveInstance(
                RemoteConfigRepository::class,
                RemoteConfigEmptyParams,
                BeanClassSearchAll(koinContext, RemoteConfigRepository::class)
            ) as RemoteConfigRepository
        return UpdateRepository(firebaseRemoteConfigWrapper)
    }
}
