/*
 * Looks up bean definitions by name in a Koin registry, always restricted to
 * DeliveryAddressViewModel, whatever the caller.
 */
package pl.evtario.pizzahut.ui.main

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class BeanSearchByName(
  private val context: KoinContext,
  private val name: String
) : () -> List<BeanDefinition<*>> {
  override fun invoke(): List<BeanDefinition<*>> {
    return context.beanRegistry.searchByName(name, DeliveryAddressViewModel::class)
  }
}
