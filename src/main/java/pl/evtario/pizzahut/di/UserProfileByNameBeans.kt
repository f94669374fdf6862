/*
 * Looks up bean definitions by the stored name in the Koin registry, restricting the search to
 * UserProfileRepository as the class.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.UserProfileRepository

internal class UserProfileByNameBeans(
		private val koinContext: KoinContext,
        private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name,
			UserProfileRepository::class)
}
