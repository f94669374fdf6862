package pl.evtario.pizzahut.di

import android.app.Application

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Restricts Application lookup to definitions registered under the given name instead of all by
 * type.
 */
internal class ApplicationByName(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
  /**
   * The match needs both the name and the Application type; a miss, an empty list, means nothing
   * matched.
   */
  override fun invoke() = koinContext.beanRegistry.searchByName(name, Application::class)
}
