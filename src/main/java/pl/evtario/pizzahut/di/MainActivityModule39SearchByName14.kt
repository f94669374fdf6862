/*
 * Each call searches the Koin bean registry by the stored name, limited to RestaurantRepository,
 * and returns the matching definitions as a list.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import pl.evtario.pizzahut.repository.RestaurantRepository

class MainActivityModule39SearchByName14(
    val koinContext: KoinContext,
    val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, RestaurantRepository::class)
}
