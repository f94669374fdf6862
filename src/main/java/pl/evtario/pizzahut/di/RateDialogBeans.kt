/*
 * Wraps a registry search as a zero-argument function; invoking it returns the definitions
 * searchAll finds for the class given at construction.
 */
package pl.evtario.pizzahut.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class RateDialogBeans(
        private val koinContext: KoinContext,
        private val clazz: KClass<*>
) : Function0<List<BeanDefinition<*>>> {

    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchAll(clazz)
    }
}
