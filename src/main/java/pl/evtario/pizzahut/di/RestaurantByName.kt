package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.RestaurantRepository

/**
 * Finds RestaurantRepository definitions under the given name. Its body is the same as
 * InvoicesListRestaurantByName.
 */
class RestaurantByName(private val koinContext: KoinContext,
                       private val name: String)
    : () -> List<BeanDefinition<*>> {

    /**
     * The match needs both the name and the RestaurantRepository type; a miss gives an empty list,
     * meaning nothing matched.
     */
    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchByName(name, RestaurantRepository::class)
}
