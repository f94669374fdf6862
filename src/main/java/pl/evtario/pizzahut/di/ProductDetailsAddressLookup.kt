/*
 * Returns the AddressRepository definitions registered under the given name, searching the Koin
 * registry by both name and class, as a no-argument supplier of definition lists.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.AddressRepository

class ProductDetailsAddressLookup(private val koinContext : KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, AddressRepository::class)
    }
}
