/*
 * Each call returns the bean definitions that the Koin registry holds under the given name for
 * AppEventsLogger, so a resolver can choose a named logger binding.
 */
package pl.evtario.pizzahut.di

import com.facebook.appevents.AppEventsLogger
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class AppEventsLoggerByName(
    private val koinContext: KoinContext,
    private val name: String
) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
        koinContext.beanRegistry.searchByName(name, AppEventsLogger::class)
}
