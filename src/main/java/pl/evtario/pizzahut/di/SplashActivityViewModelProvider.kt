/*
 * Creates a SplashActivityViewModel whenever Koin invokes this provider, taking both dependencies
 * from the Koin context of the wrapped DSL context; the params argument goes unused.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.StoreRepository
import pl.evtario.pizzahut.repository.UpdateRepository
import pl.evtario.pizzahut.ui.splash.SplashActivityViewModel

// Builds the splash view model from the update and store repositories registered in Koin.
internal class SplashActivityViewModelProvider (private val context: Context) : Function1<ParameterProvider, SplashActivityViewModel> {
    override fun invoke(params: ParameterProvider): SplashActivityViewModel {
        // Each dependency is resolved by type with an empty map and a search over all its
        // definitions, then cast with as; arguments are positional, so UpdateRepository comes
        // first.
        return SplashActivityViewModel(context.koinContext.resolveInstance(UpdateRepository::class, MainActivityModule14GetEmptyMap5, MainActivityModule14GetAll8(context.koinContext, UpdateRepository::class)) as UpdateRepository,context.koinContext.resolveInstance(StoreRepository::class, MainActivityModule14GetEmptyMap7, MainActivityModule14GetAll8(context.koinContext, StoreRepository::class)) as StoreRepository)
    }
}
