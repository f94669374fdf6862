/*
 * Queries the Koin bean registry for definitions with the stored name and typed as
 * AddressRepository, returning them as a list on each invocation.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.AddressRepository

class MainActivity29FindAddressRepositoryByName14(private val koinContext : KoinContext,private val name : String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name,AddressRepository::class)
}
