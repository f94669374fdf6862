/*
 * Wraps a call as a function object: invoking it returns the context bean registry's searchAll
 * result for the stored class.
 */
package pl.evtario.pizzahut.ui.order

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

internal class BeanSearchAll(private val context: KoinContext, private val clazz: KClass<*>) : () -> List<BeanDefinition<*>> {
    override fun invoke() = context.beanRegistry.searchAll(clazz)
}
