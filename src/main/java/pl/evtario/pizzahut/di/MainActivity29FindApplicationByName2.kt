/*
 * Searches the Koin bean registry for definitions with the stored name that are bound to
 * Application, returning the matches on every call.
 */
package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class MainActivity29FindApplicationByName2(private val koinContext : KoinContext,private val name : String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name,Application::class)
}
