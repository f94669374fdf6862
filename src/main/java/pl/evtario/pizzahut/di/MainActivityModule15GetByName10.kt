/*
 * On each invoke, searches the Koin registry for bean definitions registered under the given name,
 * limited to the RestaurantRepository type.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.RestaurantRepository

class MainActivityModule15GetByName10 (private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchByName(name, RestaurantRepository::class)
    }
}
