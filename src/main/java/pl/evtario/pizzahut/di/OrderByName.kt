/*
 * On each call, searches the registry for OrderRepository definitions bound to the name given at
 * construction and returns the matches.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.OrderRepository

class OrderByName(private val koinContext: KoinContext,
                  private val name: String)
    : () -> List<BeanDefinition<*>> {

    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchByName(name, OrderRepository::class)
}
