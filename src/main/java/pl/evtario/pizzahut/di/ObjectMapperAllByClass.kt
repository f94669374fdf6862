/*
 * Deferred Koin registry search that, when invoked, returns every bean definition registered under
 * the class given at construction.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class ObjectMapperAllByClass(
    private val koinContext: KoinContext,
    private val clazz: KClass<out Any>
) : () -> List<BeanDefinition<*>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchAll(clazz)
    }
}
