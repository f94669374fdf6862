/*
 * Deferred search callback returning bean definitions registered under the given name for type
 * ErrorParser. The Koin registry is queried at each call.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.api.ErrorParser

class NamedErrorParserSearch(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, ErrorParser::class)
}
