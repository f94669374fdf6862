/*
 * Builds an OrderListViewModel for Koin by resolving its Application and OrderRepository
 * dependencies through the holding context's registry.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.ui.order.OrderListViewModel

internal class OrderListViewModelDefinition(private val context : Context) : Function1<ParameterProvider,OrderListViewModel> {


    override fun invoke(it :ParameterProvider) : OrderListViewModel{
        // The ParameterProvider goes unused; each dependency is resolved with empty parameters and
        // a search over all definitions of its type, Application before OrderRepository to match
        // the constructor order.
        return OrderListViewModel(context.koinContext.resolveInstance(Application::class,{ mapOf<String,Any>() },{ context.koinContext.beanRegistry.searchAll(Application::class) }),context.koinContext.resolveInstance(OrderRepository::class,{ mapOf<String,Any>() },{ context.koinContext.beanRegistry.searchAll(OrderRepository::class) }))
    }
}
