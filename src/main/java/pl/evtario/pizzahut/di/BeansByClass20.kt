/*
 * Lists every bean definition registered for the class held from construction, searched again on
 * each invoke.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class BeansByClass20(
    private val koinContext: KoinContext,
    private val clazz: KClass<*>
) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
