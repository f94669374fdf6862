/*
 * On each invoke, searches the Koin registry for bean definitions registered under the given name,
 * limited to the AddressRepository type.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.AddressRepository

class MainActivityModule15GetByName6 (private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchByName(name, AddressRepository::class)
    }
}
