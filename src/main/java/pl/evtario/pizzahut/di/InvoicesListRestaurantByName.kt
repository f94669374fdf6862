/*
 * Captures a context and a name, and on each call searches the registry for RestaurantRepository
 * definitions registered under that name.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.RestaurantRepository

class InvoicesListRestaurantByName(private val koinContext: KoinContext,
                                   private val name: String)
    : () -> List<BeanDefinition<*>> {

    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchByName(name, RestaurantRepository::class)
}
