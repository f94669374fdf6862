/*
 * Defers a name-based lookup. Each invocation returns the definitions the Koin bean registry finds
 * under the stored name for the Application type.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import kotlin.jvm.internal.Lambda
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

public class MainActivityModule22ApplicationNameLookup(private val koinContext: KoinContext,
    private val name: String) :
        Lambda<List<BeanDefinition<*>>>(0), Function0<List<BeanDefinition<*>>> {
  override operator fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name,
      Application::class)
}
