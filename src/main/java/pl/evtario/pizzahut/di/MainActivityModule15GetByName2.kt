/*
 * Searches the Koin registry on each invoke for definitions under the given name whose type is
 * Application.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class MainActivityModule15GetByName2 (private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchByName(name, Application::class)
    }
}
