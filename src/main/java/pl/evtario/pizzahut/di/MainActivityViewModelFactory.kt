/*
 * Creates a MainActivityViewModel for Koin, fetching a RestaurantRepository and an
 * AddressRepository from the held definition context on every invocation.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.MainActivityViewModel

internal class MainActivityViewModelFactory(
    val context: Context) : (ParameterProvider) -> MainActivityViewModel {
    /**
     * The ParameterProvider argument goes unused, so only the two context lookups feed the
     * constructor.
     */
    override operator fun invoke(it: ParameterProvider): MainActivityViewModel = MainActivityViewModel(context.get<RestaurantRepository>(), context.get<AddressRepository>())
}
