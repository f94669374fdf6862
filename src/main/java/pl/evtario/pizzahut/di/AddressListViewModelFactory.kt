/*
 * Builds an AddressListViewModel by resolving its two repositories from the context's KoinContext,
 * each with an empty parameter map and a search over all definitions of that class.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.address.AddressListViewModel

internal class AddressListViewModelFactory(private val context: Context) : (
		ParameterProvider) -> AddressListViewModel {
    /**
     * Arguments are evaluated in order, so UserProfileRepository is resolved before
     * AddressRepository; an instance of the wrong type makes its as cast throw ClassCastException.
     */
    override fun invoke(it: ParameterProvider): AddressListViewModel =
			AddressListViewModel(context.koinContext.resolveInstance(UserProfileRepository::class,
					UserProfileEmptyParams,
					UserProfileBeans(context.koinContext, UserProfileRepository::class)) as
					UserProfileRepository,
					context.koinContext.resolveInstance(AddressRepository::class,
							AddressEmptyParams,
							AddressBeans(context.koinContext,
									AddressRepository::class)) as AddressRepository)
}
