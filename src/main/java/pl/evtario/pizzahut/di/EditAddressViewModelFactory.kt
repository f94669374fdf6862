/*
 * Builds an EditAddressViewModel for Koin from the user profile and address repositories, resolved
 * through the Koin context of the DSL context. Each is looked up by class with an empty-parameter
 * supplier and a registry search for that class.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.address.EditAddressViewModel

internal class EditAddressViewModelFactory(
  private val context: Context
) : Function1<ParameterProvider, EditAddressViewModel> {
  /**
   * Both repositories are resolved afresh on every call, and named arguments keep each one bound
   * to the matching constructor parameter.
   */
  override fun invoke(it: ParameterProvider) =
      EditAddressViewModel(
              userProfileRepository = context.koinContext.let {
                  it.resolveInstance(UserProfileRepository::class, EditAddressEmptyParams3, EditAddressSearchAllUserProfile(it, UserProfileRepository::class)) },
              addressRepository = context.koinContext.let {
                  it.resolveInstance(AddressRepository::class, EditAddressEmptyParams7, EditAddressSearchAllAddress(it, AddressRepository::class)) }
      )
}
