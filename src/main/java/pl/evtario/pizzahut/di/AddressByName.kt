/*
 * Wraps a by-name registry search for AddressRepository definitions as a no-argument function, so
 * a resolver can run it lazily.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.AddressRepository

class AddressByName(private val koinContext: KoinContext,
                    private val name: String)
    : () -> List<BeanDefinition<*>> {

    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchByName(name, AddressRepository::class)
}
