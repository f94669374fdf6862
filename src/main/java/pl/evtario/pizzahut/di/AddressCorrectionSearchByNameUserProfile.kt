/*
 * Asks the Koin bean registry for definitions registered under the stored name and typed as
 * UserProfileRepository, on each invocation.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.UserProfileRepository

class AddressCorrectionSearchByNameUserProfile(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  override fun invoke() =
      koinContext.beanRegistry.searchByName(name, UserProfileRepository::class)
}
