/*
 * Searches the Koin bean registry for UserProfileRepository definitions registered under the given
 * name, and returns the matches each time it is invoked.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.UserProfileRepository

class UserProfileByName(private val context: KoinContext, private val name: String) :
    () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchByName(name, UserProfileRepository::class)
    }
}
