/*
 * Each call returns the bean definitions that the Koin registry holds under the given name for
 * UpdateRepository, so a resolver can choose a named repository binding.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.UpdateRepository

class UpdateRepositoryByName(
    private val koinContext: KoinContext,
    private val name: String
) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
        koinContext.beanRegistry.searchByName(name, UpdateRepository::class)
}
