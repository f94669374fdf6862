/*
 * Builds a RestaurantsViewModel from three dependencies resolved out of the given DSL context's
 * Koin context. Each dependency uses its own empty-parameter object and an inline lambda that
 * searches all bean definitions of the needed class.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.restaurants.RestaurantsViewModel

internal class RestaurantsViewModelFactory(private val applicationContext: Context) : (ParameterProvider) -> RestaurantsViewModel {
	/**
	 * The ParameterProvider is unused. The Application, AddressRepository, RestaurantRepository
	 * order must match the constructor, and each "as" cast throws if the resolved instance has
	 * another type.
	 */
	override fun invoke(it: ParameterProvider): RestaurantsViewModel = RestaurantsViewModel(applicationContext.koinContext.resolveInstance(
		Application::class,
		RestaurantsNoParams1, { applicationContext.koinContext.beanRegistry.searchAll(
		Application::class) }) as Application,
	applicationContext.koinContext.resolveInstance(AddressRepository::class,
		RestaurantsNoParams2, { applicationContext.koinContext.beanRegistry.searchAll(
		AddressRepository::class) }) as AddressRepository,
	applicationContext.koinContext.resolveInstance(RestaurantRepository::class,
		RestaurantsNoParams3, { applicationContext.koinContext.beanRegistry.searchAll(
		RestaurantRepository::class) }) as RestaurantRepository)
}
