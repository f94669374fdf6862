/*
 * Deferred search callback returning bean definitions registered under the given name for
 * android.content.Context, queried at each call.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class NamedContextSearch(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, android.content.Context::class)
}
