/*
 * Each call returns the bean definitions that the Koin registry holds under the given name for
 * RemoteConfigRepository, so a resolver can choose a named remote-config binding.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.RemoteConfigRepository

class RemoteConfigRepositoryByName(
    private val koinContext: KoinContext,
    private val name: String
) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
        koinContext.beanRegistry.searchByName(name, RemoteConfigRepository::class)
}
