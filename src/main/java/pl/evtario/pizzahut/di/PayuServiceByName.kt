package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.api.PayuService

/**
 * on method invocation KoinContext.beanRegistry.searchByName() with name = name,
 * and clazz = PayuService::class
 */
internal class PayuServiceByName(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  /**
   * Both name and PayuService type must match; the lookup runs anew on every invocation.
   */
  override inline fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, PayuService::class)
}
