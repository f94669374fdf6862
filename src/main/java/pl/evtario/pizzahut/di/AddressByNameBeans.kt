/*
 * Returns the bean definitions the Koin registry finds by the stored name, with the search fixed
 * to AddressRepository rather than a caller-given class.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.AddressRepository

internal class AddressByNameBeans(
		private val koinContext: KoinContext,
        private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name,
			AddressRepository::class)
}
