/*
 * Supplies, on each call, the Application bean definitions that the registry's searchByName finds
 * under the name given at construction.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class ApplicationBeansByName2(private val koinContext: KoinContext, private val name : String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke() : List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, Application::class)
}
