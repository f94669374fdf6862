/*
 * Defers a name-based lookup. When invoked, it asks the Koin bean registry for definitions
 * registered under the stored name, restricted to the SessionRepository type.
 */
package pl.evtario.pizzahut.di

import kotlin.jvm.internal.Lambda
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.SessionRepository

public class MainActivityModule23SessionNameLookup(private val koinContext: KoinContext,
    private val name: String) :
        Lambda<List<BeanDefinition<*>>>(0), Function0<List<BeanDefinition<*>>> {
  override operator fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name,
      SessionRepository::class)
}
