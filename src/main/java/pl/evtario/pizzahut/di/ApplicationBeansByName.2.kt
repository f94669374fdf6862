package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Lists Application bean definitions registered under the given name, for resolving a named rather
 * than default instance.
 */
class ApplicationBeansByName(private val koinContext: KoinContext, private val name : String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke() : List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, Application::class)
}
