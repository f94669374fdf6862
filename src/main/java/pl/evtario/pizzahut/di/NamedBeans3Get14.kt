/*
 * Returns the definitions the Koin registry holds under the given name for AnalyticsHelper; the
 * name is set at construction, the class is hard-coded.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.analytics.AnalyticsHelper

internal class NamedBeans3Get14(private val koinContext: KoinContext, private val name: String) :
    Function0<List<BeanDefinition<*>>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, AnalyticsHelper::class)
    }
}
