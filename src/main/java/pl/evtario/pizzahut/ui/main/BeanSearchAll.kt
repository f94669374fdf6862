/*
 * Looks up, on each call, every bean definition that a Koin context's bean registry holds for a
 * given class.
 */
package pl.evtario.pizzahut.ui.main

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class BeanSearchAll(
  private val context: KoinContext,
  private val clazz: KClass<*>
) : () -> List<BeanDefinition<*>> {
  override fun invoke(): List<BeanDefinition<*>> {
    return context.beanRegistry.searchAll(clazz)
  }
}
