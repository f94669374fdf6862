/*
 * Lists the bean definitions registered under the given name for SessionRepository, deferred until
 * invoked, for resolving a named rather than default instance.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.SessionRepository

class SessionRepositoryBeansByName(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> =
        koinContext.beanRegistry.searchByName(name, SessionRepository::class)
}
