/*
 * Builds a MenuScreenViewModel from the Koin container. It pulls an Application, an
 * AddressRepository, a RestaurantRepository and an AnalyticsHelper from the bean registry one
 * after another, each matched by class alone. It then passes them to the view model constructor;
 * every call builds a new view model from whatever those lookups return.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.menu.MenuScreenViewModel

class MenuScreenViewModelDefinition(private val applicationContext: Context) : Function1<ParameterProvider, MenuScreenViewModel> {             
    override operator fun invoke(parameters: ParameterProvider): MenuScreenViewModel {
        // Each dependency is resolved the same way. Its class is the key, EmptyParameters is the
        // parameter source, and the lambda offers every definition registered for that class
        // through searchAll.
        val application : Application = applicationContext.koinContext.let {
            val bean = Application::class
            it.resolveInstance<Application>(bean, EmptyParameters) {
            it.beanRegistry.searchAll(bean)
            }
        }
        val addressRepository : AddressRepository = applicationContext.koinContext.let {
            val bean = AddressRepository::class
            it.resolveInstance<AddressRepository>(bean, EmptyParameters) {
            it.beanRegistry.searchAll(bean)
            }
        }
        val restaurantRepository : RestaurantRepository = applicationContext.koinContext.let {
            val bean = RestaurantRepository::class
            it.resolveInstance<RestaurantRepository>(bean, EmptyParameters) {
            it.beanRegistry.searchAll(bean)
            }
        }
        val analyticsHelper : AnalyticsHelper = applicationContext.koinContext.let {
            val bean = AnalyticsHelper::class
            it.resolveInstance<AnalyticsHelper>(bean, EmptyParameters) {
            it.beanRegistry.searchAll(bean)
            }
        }
        // Arguments are positional, so this order must match the MenuScreenViewModel constructor.
        return MenuScreenViewModel(application,  addressRepository,  restaurantRepository,  analyticsHelper )
    }
}
