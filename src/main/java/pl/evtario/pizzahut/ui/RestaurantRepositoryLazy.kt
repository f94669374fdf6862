/*
 * Resolves a RestaurantRepository from the global Koin context on each invoke with empty
 * parameters, handing Koin a search lambda chosen by whether the bean name is empty.
 */
package pl.evtario.pizzahut.ui

import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.dsl.context.emptyParameters
import org.koin.standalone.StandAloneContext
import pl.evtario.pizzahut.repository.RestaurantRepository

class RestaurantRepositoryLazy(private val callbacks: ComponentCallbacks,
                               private val name: String) : () -> RestaurantRepository {

    override fun invoke(): RestaurantRepository {
        val parameters = emptyParameters()
        val context = StandAloneContext.koinContext as KoinContext
        // Without a bean name every definition of the type is searched
        return if (name.isEmpty()) {
            val clazz = RestaurantRepository::class
            // For example, an empty name here makes Koin consider every registered
            // RestaurantRepository definition.
            context.resolveInstance(clazz, parameters, InjectAllBeans(context, clazz))
        } else {
            // With a non-empty name, only the definition registered under it is searched for.
            context.resolveInstance(RestaurantRepository::class, parameters) {
                context.beanRegistry.searchByName(name, RestaurantRepository::class)
            }
        }
    }
}
