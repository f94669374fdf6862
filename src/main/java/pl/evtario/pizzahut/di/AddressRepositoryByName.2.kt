package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.AddressRepository

/**
 * on method invocation KoinContext.beanRegistry.searchByName() with name = name,
 * and clazz = AddressRepository::class
 */
internal class AddressRepositoryByName(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  /**
   * Both name and AddressRepository type must match; the lookup runs anew on every single
   * invocation.
   */
  override inline fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, AddressRepository::class)
}
