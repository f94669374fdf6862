/*
 * Looks up bean definitions by the given name, always restricted to the SessionRepository type, so
 * a name bound to another type yields nothing here.
 */
package pl.evtario.pizzahut.di

import kotlin.jvm.functions.Function0
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.SessionRepository

class AuthorizedSessionByName(private val koinContext: KoinContext, val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchByName(name,SessionRepository::class)
}
