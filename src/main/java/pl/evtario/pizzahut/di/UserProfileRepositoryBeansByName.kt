/*
 * Lists the bean definitions registered under the given name for UserProfileRepository, as a
 * function so the named lookup runs only when invoked.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.UserProfileRepository

class UserProfileRepositoryBeansByName(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> =
        koinContext.beanRegistry.searchByName(name, UserProfileRepository::class)
}
