package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.analytics.AnalyticsHelper

/**
 * Searches Koin definitions registered under name and typed AnalyticsHelper; the result may be
 * empty.
 */
class AnalyticsHelperByName(private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke() = context.beanRegistry.searchByName(name, AnalyticsHelper::class)
}
