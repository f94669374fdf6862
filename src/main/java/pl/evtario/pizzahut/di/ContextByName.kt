package pl.evtario.pizzahut.di

import android.content.Context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Restricts Android Context lookup to definitions registered under the given name, filtered to
 * that class: calls KoinContext.beanRegistry.searchByName() with name = name and
 * clazz = Context::class.
 */
internal class ContextByName(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
  /**
   * Looks up by name and Context type; the result may be empty when nothing matches.
   */
  override fun invoke() = koinContext.beanRegistry.searchByName(name, Context::class)
}
