/*
 * Finds bean definitions by the stored name through the Koin registry, always scoping the search
 * to RestaurantRepository whatever name is given.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.RestaurantRepository

internal class RestaurantByNameBeans(
		private val koinContext: KoinContext,
        private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry
			.searchByName(name,
					RestaurantRepository::class)
}
