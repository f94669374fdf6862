/*
 * Lists every bean definition registered for the given class, read anew on each call;
 * MainActivityModule18 passes AnalyticsHelper here as its candidates.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class MainActivityModule18Get8(private val koinContext: KoinContext, private val clazz: KClass<out Any>) : () -> List<BeanDefinition<*>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return this.koinContext.beanRegistry.searchAll(clazz)
    }
}
