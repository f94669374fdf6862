/*
 * Wraps a deferred lookup of bean definitions matching a stored name, always within the restaurant
 * repository type.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.RestaurantRepository

@Suppress("UNCHECKED_CAST", "NOTHING_TO_INLINE")
internal class RestaurantRepositorySearchByName(private val context: KoinContext,
        private val name: String) : () -> List<BeanDefinition<*>> {

    /**
     * The name comes from the constructor; the searched type is fixed, so other types never match.
     */
    override fun invoke(): List<BeanDefinition<*>> =
        context.beanRegistry.searchByName(name, RestaurantRepository::class)
}
