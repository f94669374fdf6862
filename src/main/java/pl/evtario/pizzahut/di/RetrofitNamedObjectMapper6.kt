/*
 * Finds the Koin bean definitions for a Jackson ObjectMapper registered under the given name,
 * searching again on each invocation.
 */
package pl.evtario.pizzahut.di

import com.fasterxml.jackson.databind.ObjectMapper

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class RetrofitNamedObjectMapper6(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchByName(name,
        ObjectMapper::class)
}
