/*
 * Defers a lookup of Koin bean definitions registered under the given name for type Application
 * until it is invoked.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class Block37ApplicationByName14(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {

    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, Application::class)
    }
}
