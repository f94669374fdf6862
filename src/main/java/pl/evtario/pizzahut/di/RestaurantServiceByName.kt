/*
 * Lists the RestaurantService definitions registered under one given name.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import pl.evtario.pizzahut.api.RestaurantService

internal class RestaurantServiceByName(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
  /**
   * An empty list means no definition matched both name and type.
   */
  override fun invoke() = koinContext.beanRegistry.searchByName(name, RestaurantService::class)
}
