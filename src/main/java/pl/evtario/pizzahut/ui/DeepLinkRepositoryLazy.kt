/*
 * Resolves a DeepLinkRepository from the global Koin context on each invoke, with no parameters;
 * an empty name searches every definition of the type, and any other name searches by bean name.
 */
package pl.evtario.pizzahut.ui

import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.dsl.context.emptyParameters
import org.koin.standalone.StandAloneContext
import pl.evtario.pizzahut.repository.DeepLinkRepository

class DeepLinkRepositoryLazy(private val callbacks: ComponentCallbacks,
                             private val name: String) : () -> DeepLinkRepository {

    override fun invoke(): DeepLinkRepository {
        val parameters = emptyParameters()
        val context = StandAloneContext.koinContext as KoinContext
        // Without a bean name every definition of the type is searched
        return if (name.isEmpty()) {
            val clazz = DeepLinkRepository::class
            // InjectAllBeans postpones the registry search until Koin calls it inside
            // resolveInstance.
            context.resolveInstance(clazz, parameters, InjectAllBeans(context, clazz))
        } else {
            context.resolveInstance(DeepLinkRepository::class, parameters) {
                context.beanRegistry.searchByName(name, DeepLinkRepository::class)
            }
        }
    }
}
