/*
 * Returns what the Koin bean registry's searchAll finds for one class, so the factories here can
 * resolve a dependency by type rather than by name.
 */
package pl.evtario.pizzahut.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class BeanClassSearchAll(
    private val koinContext: KoinContext,
    private val clazz: KClass<*>
) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
        koinContext.beanRegistry.searchAll(clazz)
}
