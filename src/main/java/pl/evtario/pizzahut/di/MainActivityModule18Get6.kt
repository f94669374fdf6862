/*
 * Lists the bean definitions registered under the given name with type AnalyticsHelper, searching
 * the registry of the held KoinContext at each call.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class MainActivityModule18Get6(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return this.koinContext.beanRegistry.searchByName(name, pl.evtario.pizzahut.analytics.AnalyticsHelper::class)
    }
}
