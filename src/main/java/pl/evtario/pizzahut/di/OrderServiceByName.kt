package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.api.OrderService

/**
 * on method invocation KoinContext.beanRegistry.searchByName() with name = name,
 * and clazz = OrderService::class; the result may be empty.
 */
internal class OrderServiceByName(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  /**
   * Both name and OrderService type must match; the lookup runs anew on every invocation.
   */
  override inline fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, OrderService::class)
}
