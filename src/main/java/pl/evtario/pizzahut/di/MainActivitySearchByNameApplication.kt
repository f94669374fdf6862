/*
 * Asks the Koin bean registry for definitions registered under the given name with the Android
 * Application type, per invocation.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class MainActivitySearchByNameApplication(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  override fun invoke() =
      koinContext.beanRegistry.searchByName(name, Application::class)
}
