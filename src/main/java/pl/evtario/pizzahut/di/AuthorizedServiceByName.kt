/*
 * Looks up bean definitions by the given name, always restricted to the AuthorizationService type,
 * so a name bound to another type yields nothing here.
 */
package pl.evtario.pizzahut.di

import kotlin.jvm.functions.Function0
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.api.AuthorizationService

class AuthorizedServiceByName(private val koinContext: KoinContext, val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchByName(name,AuthorizationService::class)
}
