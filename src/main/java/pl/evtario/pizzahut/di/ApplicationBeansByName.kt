package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Lists Application definitions registered under the given name for a named lookup, for resolving
 * a named rather than default instance.
 */
class ApplicationBeansByName(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    /**
     * The match needs both the name and the Application class.
     */
    override fun invoke(): List<BeanDefinition<*>> =
        koinContext.beanRegistry.searchByName(name, Application::class)
}
