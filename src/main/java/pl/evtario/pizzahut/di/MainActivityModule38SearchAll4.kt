/*
 * On each invoke, returns the bean definitions that the Koin bean registry's searchAll finds for
 * the stored clazz.
 */
package pl.evtario.pizzahut.di

import kotlin.reflect.KClass

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class MainActivityModule38SearchAll4(
    val koinContext: KoinContext,
    val clazz: KClass<*>) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
