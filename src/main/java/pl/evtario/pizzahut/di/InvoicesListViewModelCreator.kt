/*
 * Builds an InvoicesListViewModel by resolving its four dependencies from the Koin context held by
 * the given DSL context. Each dependency is resolved by type, using a type-wide lookup built for
 * that class. Resolution therefore sees whatever definitions of that type are registered at the
 * moment the creator is invoked.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.InvoicesService
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.invoice.InvoicesListViewModel

internal class InvoicesListViewModelCreator(private val context: Context)
    : (ParameterProvider) -> InvoicesListViewModel {

    /**
     * Arguments follow the view model's constructor order: user profile, restaurant, invoices
     * service, session. Only the restaurant resolution gets its own parameter source, while the
     * other three share EmptyParameters.
     */
    override fun invoke(it: ParameterProvider): InvoicesListViewModel =
        InvoicesListViewModel(
            context.koinContext.resolveInstance<UserProfileRepository>(
                UserProfileRepository::class,
                EmptyParameters,
                InvoicesListRestaurantLookup(context.koinContext, UserProfileRepository::class)
            ),
            context.koinContext.resolveInstance<RestaurantRepository>(
                RestaurantRepository::class,
                InvoicesListRestaurantByNameParams,
                InvoicesListRestaurantLookup(context.koinContext, RestaurantRepository::class)
            ),
            context.koinContext.resolveInstance<InvoicesService>(
                InvoicesService::class,
                EmptyParameters,
                InvoicesListRestaurantLookup(context.koinContext, InvoicesService::class)
            ),
            context.koinContext.resolveInstance<SessionRepository>(
                SessionRepository::class,
                EmptyParameters,
                InvoicesListRestaurantLookup(context.koinContext, SessionRepository::class)
            )
        )
}
