/*
 * Searches the Koin registry by the supplied name, restricted to SessionRepository definitions,
 * returning whatever list the registry produces at call time.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.SessionRepository

internal class NamedBeans3Get10(private val koinContext: KoinContext, private val name: String) :
    Function0<List<BeanDefinition<*>>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, SessionRepository::class)
    }
}
