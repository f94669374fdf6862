/*
 * Produces an OrderRepository from the global Koin context when invoked, reading the context at
 * call time rather than at construction. An empty name resolves over all definitions of the type,
 * otherwise only by name.
 */
package pl.evtario.pizzahut.ui

import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.dsl.context.emptyParameters
import org.koin.standalone.StandAloneContext
import pl.evtario.pizzahut.repository.OrderRepository

class OrderRepositoryLazy(private val callbacks: ComponentCallbacks,
                          private val name: String) : () -> OrderRepository {

    override fun invoke(): OrderRepository {
        val parameters = emptyParameters()
        val context = StandAloneContext.koinContext as KoinContext
        // Without a bean name every definition of the type is searched
        return if (name.isEmpty()) {
            val clazz = OrderRepository::class
            context.resolveInstance(clazz, parameters, InjectAllBeans(context, clazz))
        } else {
            // The lambda runs inside resolveInstance, so the name search happens only then.
            context.resolveInstance(OrderRepository::class, parameters) {
                context.beanRegistry.searchByName(name, OrderRepository::class)
            }
        }
    }

}
