/*
 * Resolves a UserProfileRepository from the global Koin context each time it is called, passing no
 * parameters; whether the bean name is empty decides between a lookup across all definitions and a
 * lookup by name.
 */
package pl.evtario.pizzahut.ui

import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.dsl.context.emptyParameters
import org.koin.standalone.StandAloneContext
import pl.evtario.pizzahut.repository.UserProfileRepository

class UserProfileRepositoryLazy(private val callbacks: ComponentCallbacks,
                                private val name: String) : () -> UserProfileRepository {

    override fun invoke(): UserProfileRepository {
        val parameters = emptyParameters()
        val context = StandAloneContext.koinContext as KoinContext
        // Without a bean name every definition of the type is searched
        return if (name.isEmpty()) {
            val clazz = UserProfileRepository::class
            // All registered UserProfileRepository definitions are offered to Koin through
            // InjectAllBeans.
            context.resolveInstance(clazz, parameters, InjectAllBeans(context, clazz))
        } else {
            context.resolveInstance(UserProfileRepository::class, parameters) {
                context.beanRegistry.searchByName(name, UserProfileRepository::class)
            }
        }
    }
}
