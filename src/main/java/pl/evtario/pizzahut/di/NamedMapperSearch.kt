/*
 * Deferred search callback returning bean definitions registered under the given name for type
 * ObjectMapper. The Koin registry is queried at each call.
 */
package pl.evtario.pizzahut.di

import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class NamedMapperSearch(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, ObjectMapper::class)
}
