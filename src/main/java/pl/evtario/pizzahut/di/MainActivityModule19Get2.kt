/*
 * Lists the bean definitions registered under the given name with type android.app.Application,
 * searching the registry at each call.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class MainActivityModule19Get2(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return this.koinContext.beanRegistry.searchByName(name, android.app.Application::class)
    }
}
