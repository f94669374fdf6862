/*
 * Lists the bean definitions registered under the given name for AnalyticsHelper, deferred until
 * invoked, for resolving a named instance.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.analytics.AnalyticsHelper

class AnalyticsHelperBeansByName(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> =
        koinContext.beanRegistry.searchByName(name, AnalyticsHelper::class)
}
