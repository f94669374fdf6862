/*
 * Finds the Koin bean definitions for ErrorParser registered under the given name, running a fresh
 * search on every invocation.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import pl.evtario.pizzahut.api.ErrorParser

class RetrofitNamedErrorParser10(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchByName(name,
        ErrorParser::class)
}
