/*
 * Defers a by-name bean-registry search, limited to AddressRepository definitions, until it is
 * invoked.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.AddressRepository

/**
 * A lazy search for an existing factory
 *
 */
class MainScreenViewModelNamedBeans6(private val context: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {

	/**
	 * Only the name comes from the instance, and the searched type is always AddressRepository.
	 */
	override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, AddressRepository::class)

}
