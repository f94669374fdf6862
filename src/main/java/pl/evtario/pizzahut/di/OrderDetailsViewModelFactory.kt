/*
 * Creates an OrderDetailsViewModel by resolving its four constructor dependencies from the Koin
 * context of the DSL Context passed in. It follows the same shape as LoginRepositoryFactory, but
 * each resolveInstance call receives EmptyParameters and a SearchAllByClass built for that
 * dependency's class instead of numbered helper objects.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.OrderRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.ui.order.OrderDetailsViewModel

internal class OrderDetailsViewModelFactory(private val applicationContext: Context) :
    Function1<ParameterProvider, OrderDetailsViewModel> {
    override operator fun invoke(it: ParameterProvider): OrderDetailsViewModel {
        // Dependencies resolve in argument order: Application, OrderRepository,
        // RestaurantRepository, AddressRepository. Each result is cast to its declared type, so a
        // definition yielding another type throws here, and no view model is built if any lookup
        // fails.
        return OrderDetailsViewModel(applicationContext.koinContext.resolveInstance<Application>(
            Application::class,
            EmptyParameters,
            SearchAllByClass(applicationContext.koinContext,
                Application::class)) as Application,
            applicationContext.koinContext.resolveInstance<OrderRepository>(
                OrderRepository::class,
                EmptyParameters,
                SearchAllByClass(applicationContext.koinContext,
                    OrderRepository::class)) as OrderRepository,
            applicationContext.koinContext.resolveInstance<RestaurantRepository>(
                RestaurantRepository::class,
                EmptyParameters,
                SearchAllByClass(applicationContext.koinContext,
                    RestaurantRepository::class)) as RestaurantRepository,
            applicationContext.koinContext.resolveInstance<AddressRepository>(
                AddressRepository::class,
                EmptyParameters,
                SearchAllByClass(applicationContext.koinContext,
                    AddressRepository::class)) as AddressRepository)}
}
