/*
 * Builds a MainScreenViewModel by resolving the Application and four repositories from the Koin
 * context and passing them to its constructor. Each dependency is looked up with the same
 * empty-parameter supplier. Each lookup also gets a lazy all-beans search created for that
 * dependency's own class.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.ui.main.MainScreenViewModel

/**
 * Factory to build a [MainScreenViewModel] instance
 *
 */
internal class MainScreenViewModelFactory(private val context: Context) : (ParameterProvider) -> MainScreenViewModel {

	/**
	 * Every call resolves all five dependencies again and constructs a new view model.
	 */
	override fun invoke(it: ParameterProvider) : MainScreenViewModel {
		// Each cast throws ClassCastException if the resolved instance is not of the requested
		// type.
		val application = context.koinContext.resolveInstance(Application::class,  MainScreenViewModelEmptyParams7, MainScreenViewModelAllBeans8(context.koinContext, Application::class)) as Application
		val addressRepository = context.koinContext.resolveInstance(AddressRepository::class,  MainScreenViewModelEmptyParams7, MainScreenViewModelAllBeans8(context.koinContext, AddressRepository::class)) as AddressRepository
		val restaurantRepository = context.koinContext.resolveInstance(RestaurantRepository::class,  MainScreenViewModelEmptyParams7, MainScreenViewModelAllBeans8(context.koinContext, RestaurantRepository::class)) as RestaurantRepository
		val sessionRepository = context.koinContext.resolveInstance(SessionRepository::class,  MainScreenViewModelEmptyParams7, MainScreenViewModelAllBeans8(context.koinContext, SessionRepository::class)) as SessionRepository
		val orderRepository = context.koinContext.resolveInstance(OrderRepository::class,  MainScreenViewModelEmptyParams7, MainScreenViewModelAllBeans8(context.koinContext, OrderRepository::class)) as OrderRepository
		// The arguments must stay in the constructor's parameter order, because they are passed by
		// position.
		return MainScreenViewModel(application, addressRepository, restaurantRepository, sessionRepository, orderRepository)
    }
}
