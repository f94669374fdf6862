/*
 * Creates the product popup view model on demand, resolving a restaurant repository from the
 * shared Koin context with no parameters and a search-all lambda over that class.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.productpopup.ProductPopupViewModel

// Builds the view model with its repository resolved from the Koin context.
internal class ProductPopupViewModelFactory(private val applicationContext: Context) :
    (ParameterProvider) -> ProductPopupViewModel {

    /**
     * The resolved object is cast to the repository type, which throws ClassCastException if
     * another type comes back.
     */
    override fun invoke(it: ParameterProvider) =
        ProductPopupViewModel(applicationContext.koinContext
            .resolveInstance(RestaurantRepository::class, ProductPopupEmptyParameters,
                ProductPopupRestaurantSearchAll(applicationContext.koinContext,
                    RestaurantRepository::class)) as RestaurantRepository)
}
