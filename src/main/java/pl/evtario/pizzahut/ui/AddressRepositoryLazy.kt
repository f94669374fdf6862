/*
 * Resolves an AddressRepository from the global Koin context each time it is invoked, so it can
 * back a lazy delegate; the name picks either a lookup by bean name or a lookup over all
 * definitions of the type.
 */
package pl.evtario.pizzahut.ui

import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.dsl.context.emptyParameters
import org.koin.standalone.StandAloneContext
import pl.evtario.pizzahut.repository.AddressRepository

class AddressRepositoryLazy(private val callbacks: ComponentCallbacks,
                            private val name: String) : () -> AddressRepository {

    override fun invoke(): AddressRepository {
        val parameters = emptyParameters()
        val context = StandAloneContext.koinContext as KoinContext
        // Without a bean name every definition of the type is searched
        return if (name.isEmpty()) {
            val clazz = AddressRepository::class
            context.resolveInstance(clazz, parameters, InjectAllBeans(context, clazz))
        } else {
            // A non-empty name restricts the lookup to the definition registered under that name.
            context.resolveInstance(AddressRepository::class, parameters) {
                context.beanRegistry.searchByName(name, AddressRepository::class)
            }
        }
    }

}
