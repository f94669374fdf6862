package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.RestaurantRepository

class RestaurantByName(private val context: KoinContext, private val name: String) :
    () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> {
        // Only definitions with this name bound to RestaurantRepository are returned; an empty
        // list means nothing matched.
        return context.beanRegistry.searchByName(name, RestaurantRepository::class)
    }
}
