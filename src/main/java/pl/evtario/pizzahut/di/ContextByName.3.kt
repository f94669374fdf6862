package pl.evtario.pizzahut.di

import android.content.Context
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * on method invocation KoinContext.beanRegistry.searchByName() with name = name,
 * and clazz = Context::class
 */
internal class ContextByName(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  /**
   * Looks up by name and Context type; the result may be empty when nothing matches.
   */
  override inline fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, Context::class)
}
