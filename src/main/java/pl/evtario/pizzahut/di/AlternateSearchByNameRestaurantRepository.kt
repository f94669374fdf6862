/*
 * Returns, on each call, the Koin bean definitions that are registered under the stored name and
 * whose class is RestaurantRepository.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.RestaurantRepository

/** Searches bean definitions by name for the given class */
internal class AlternateSearchByNameRestaurantRepository(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
	/**
	 * The registry is queried at every invocation, so definitions added after construction are
	 * found.
	 */
	override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name,
			clazz = RestaurantRepository::class)

}
