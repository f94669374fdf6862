package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.analytics.AnalyticsHelper

/**
 * on method invocation KoinContext.beanRegistry.searchByName() with name = name,
 * and clazz = AnalyticsHelper::class; the result may be empty.
 */
internal class AnalyticsHelperByName(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  /**
   * Both name and AnalyticsHelper type must match; the lookup runs anew on every single
   * invocation.
   */
  override inline fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, AnalyticsHelper::class)
}
