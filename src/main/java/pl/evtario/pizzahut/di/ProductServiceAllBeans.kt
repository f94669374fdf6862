/*
 * Wraps a Koin registry lookup for every bean definition matching the given class, and runs it on
 * each invocation.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class ProductServiceAllBeans(private val context: KoinContext, private val clazz: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke() = context.beanRegistry.searchAll(clazz)
}
