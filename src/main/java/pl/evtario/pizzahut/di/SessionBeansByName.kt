/*
 * Returns, on each call, the SessionRepository bean definitions that the registry's searchByName
 * finds under the name given at construction.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.SessionRepository

class SessionBeansByName(private val koinContext: KoinContext, private val name : String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke() : List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, SessionRepository::class)
}
