package pl.evtario.pizzahut.di

import android.content.Context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Restricts Android Context lookup to definitions registered under the given name.
 */
internal class ContextByName(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
  override fun invoke() = koinContext.beanRegistry.searchByName(name, Context::class)
}
