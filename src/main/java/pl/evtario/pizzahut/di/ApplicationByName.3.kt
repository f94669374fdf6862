package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class ApplicationByName(private val context: KoinContext, private val name: String) :
    () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> {
        // Filters definitions by both the given name and the Application type; an empty list means
        // nothing matched.
        return context.beanRegistry.searchByName(name, Application::class)
    }
}
