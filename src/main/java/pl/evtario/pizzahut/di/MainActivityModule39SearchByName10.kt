/*
 * On each invoke, asks the Koin bean registry for definitions matching the stored name with type
 * UserProfileRepository and returns them as a list.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import pl.evtario.pizzahut.repository.UserProfileRepository

class MainActivityModule39SearchByName10(
    val koinContext: KoinContext,
    val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, UserProfileRepository::class)
}
