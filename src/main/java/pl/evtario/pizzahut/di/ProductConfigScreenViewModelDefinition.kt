/*
 * Builds a ProductConfigScreenViewModel whose only dependency is a RestaurantRepository. That
 * repository is looked up by class in the Koin registry of the context this definition was created
 * with.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.productconfig.ProductConfigScreenViewModel

class ProductConfigScreenViewModelDefinition(private val applicationContext: Context) : Function1<ParameterProvider, ProductConfigScreenViewModel> {             
    override operator fun invoke(parameters: ParameterProvider): ProductConfigScreenViewModel {
        val restaurantRepository : RestaurantRepository = applicationContext.koinContext.let {
            val bean = RestaurantRepository::class
            // The parameters for this lookup are the empty map from
            // ProductConfigRestaurantParameters. Candidates are every RestaurantRepository
            // definition, not only one with a given name.
            it.resolveInstance<RestaurantRepository>(bean, ProductConfigRestaurantParameters) {
            it.beanRegistry.searchAll(bean)
            }
        }
        return ProductConfigScreenViewModel(restaurantRepository )
    }
}
