/*
 * Wraps a name-based search as a zero-argument function: when invoked, it asks the Koin bean
 * registry for RestaurantRepository definitions under the stored name.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.RestaurantRepository

class Block37RestaurantByName2(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {

    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, RestaurantRepository::class)
    }
}
