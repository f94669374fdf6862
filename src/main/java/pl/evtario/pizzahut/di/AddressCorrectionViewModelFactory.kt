/*
 * Builds an AddressCorrectionViewModel for Koin by resolving its four repositories from the Koin
 * context held by the DSL context. Each repository is resolved by its class, together with a
 * supplier of an empty parameter map and a lookup function that searches the bean registry for
 * that same class.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.repository.AddressRepository
import pl.evtario.pizzahut.repository.RestaurantRepository
import pl.evtario.pizzahut.repository.SessionRepository
import pl.evtario.pizzahut.repository.UserProfileRepository
import pl.evtario.pizzahut.ui.address.AddressCorrectionViewModel

internal class AddressCorrectionViewModelFactory(
  private val context: Context
) : Function1<ParameterProvider, AddressCorrectionViewModel> {
  /**
   * Every call resolves all four repositories again, so the view model gets whatever instances
   * Koin yields at that moment. Named arguments bind each resolved value to its constructor
   * parameter, so reordering that constructor does not break this call.
   */
  override fun invoke(it: ParameterProvider) =
      AddressCorrectionViewModel(
              userProfileRepository = context.koinContext.let {
                  it.resolveInstance(UserProfileRepository::class, AddressCorrectionEmptyParams3, AddressCorrectionSearchAllUserProfile(it, UserProfileRepository::class)) },
              addressRepository = context.koinContext.let {
                  it.resolveInstance(AddressRepository::class, AddressCorrectionEmptyParams7, AddressCorrectionSearchAllAddress(it, AddressRepository::class)) },
              restaurantRepository = context.koinContext.let {
                  // Unlike the two lines above, this lookup and the one below use the shared
                  // EmptyParameters and, here, SearchAllByClass rather than the address-correction
                  // helpers.
                  it.resolveInstance(RestaurantRepository::class, EmptyParameters, SearchAllByClass(it, RestaurantRepository::class)) },
              sessionRepository = context.koinContext.let {
                  it.resolveInstance(SessionRepository::class, EmptyParameters, AddressCorrectionSearchAllSession(it, SessionRepository::class)) }
      )
}
