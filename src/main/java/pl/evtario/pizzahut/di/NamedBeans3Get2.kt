/*
 * Looks up Application definitions in the Koin registry by the name passed in, repeating the
 * search on every invocation.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class NamedBeans3Get2(private val koinContext: KoinContext, private val name: String) :
    Function0<List<BeanDefinition<*>>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, Application::class)
    }
}
