package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Finds Application definitions registered under the given name.
 */
class ApplicationByName(private val koinContext: KoinContext,
                        private val name: String)
    : () -> List<BeanDefinition<*>> {

    /**
     * The match needs both the name and the Application type; a miss gives an empty list.
     */
    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchByName(name, Application::class)
}
