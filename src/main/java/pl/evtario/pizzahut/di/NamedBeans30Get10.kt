/*
 * On each call asks the Koin registry for definitions registered under the given name for
 * UserProfileRepository; only the name is a constructor argument, while the class is fixed.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.UserProfileRepository

internal class NamedBeans30Get10(private val koinContext: KoinContext, private val name: String) :
    Function0<List<BeanDefinition<*>>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, UserProfileRepository::class)
    }
}
