/*
 * Builds an OrderStatusViewModel by resolving five dependencies from the context's KoinContext in
 * constructor order: the Application, then the order, restaurant, address and session
 * repositories. Each resolve is handed the requested class, a parameter supplier and a definition
 * supplier, and its result is cast to the constructor's type.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.ui.order.OrderStatusViewModel

internal class OrderStatusViewModelFactory(private val context: Context) : (
		ParameterProvider) -> OrderStatusViewModel {
    /**
     * Arguments are evaluated left to right, so resolution runs in the listed order; an instance
     * of the wrong type makes its as cast throw ClassCastException, so no view model is built.
     */
    override fun invoke(it: ParameterProvider): OrderStatusViewModel =
			OrderStatusViewModel(
					context.koinContext.resolveInstance(Application::class,
							ApplicationEmptyParams,
							SearchAllByClass(context.koinContext, Application::class)) as
							Application,
					context.koinContext.resolveInstance(OrderRepository::class,
							OrderRepositoryEmptyParams,
							OrderRepositoryBeans(context.koinContext, OrderRepository::class)) as
							OrderRepository,
					context.koinContext.resolveInstance(RestaurantRepository::class,
							EmptyParameters,
							SearchAllByClass(context.koinContext,
									RestaurantRepository::class)) as RestaurantRepository,
					context.koinContext.resolveInstance(AddressRepository::class,
							EmptyParameters,
							SearchAllByClass(context.koinContext,
									AddressRepository::class)) as AddressRepository,
					context.koinContext.resolveInstance(SessionRepository::class,
							EmptyParameters,
							SearchAllByClass(context.koinContext,
									SessionRepository::class)) as SessionRepository)
}
