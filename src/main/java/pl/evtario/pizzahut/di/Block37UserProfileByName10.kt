/*
 * Defers a name-based registry search: calling invoke returns the Koin bean definitions for
 * UserProfileRepository that are registered under the stored name.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.UserProfileRepository

class Block37UserProfileByName10(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {

    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, UserProfileRepository::class)
    }
}
