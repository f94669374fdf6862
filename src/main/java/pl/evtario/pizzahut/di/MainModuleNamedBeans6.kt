/*
 * Defers a by-name bean-registry search, limited to AddressService definitions, until it is
 * invoked.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.api.AddressService

/**
 * A lazy search for an existing factory
 *
 */
class MainModuleNamedBeans6(private val context: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {

	/**
	 * Only the name comes from the instance, and the searched type is always AddressService.
	 */
	override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, AddressService::class)

}
