/*
 * Wraps a Koin registry lookup as a function: on invoke it returns the LoginRepository definitions
 * that are registered under the given name.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.LoginRepository

class RestorePasswordLoginByName(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {

    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, LoginRepository::class)
    }
}
