/*
 * Builds a ProductDetailsScreenViewModel by resolving a RestaurantRepository, an AddressRepository
 * and an AnalyticsHelper from the Koin registry, then passing them to its constructor. Each lookup
 * matches by class and has its own parameter object, and each of those objects yields an empty
 * map.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.product.ProductDetailsScreenViewModel

class ProductDetailsScreenViewModelDefinition(private val applicationContext: Context) : Function1<ParameterProvider, ProductDetailsScreenViewModel> {             
    override operator fun invoke(parameters: ParameterProvider): ProductDetailsScreenViewModel {
        // The lambda offers every definition for the class through searchAll, so the name-based
        // lookup classes play no part in this resolution.
        val restaurantRepository : RestaurantRepository = applicationContext.koinContext.let {
            val bean = RestaurantRepository::class
            it.resolveInstance<RestaurantRepository>(bean, ProductDetailsRestaurantParameters) {
            it.beanRegistry.searchAll(bean)
            }
        }
        val addressRepository : AddressRepository = applicationContext.koinContext.let {
            val bean = AddressRepository::class
            it.resolveInstance<AddressRepository>(bean, ProductDetailsAddressParameters) {
            it.beanRegistry.searchAll(bean)
            }
        }
        val analyticsHelper : AnalyticsHelper = applicationContext.koinContext.let {
            val bean = AnalyticsHelper::class
            it.resolveInstance<AnalyticsHelper>(bean, ProductDetailsAnalyticsParameters) {
            it.beanRegistry.searchAll(bean)
            }
        }
        // The order here differs from the menu definition and must match the
        // ProductDetailsScreenViewModel constructor.
        return ProductDetailsScreenViewModel(restaurantRepository,  addressRepository,  analyticsHelper )
    }
}
