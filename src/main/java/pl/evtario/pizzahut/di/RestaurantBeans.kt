/*
 * Each invocation returns the registry's searchAll result for the stored class, supplying
 * candidate definitions to a Koin resolve.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

internal class RestaurantBeans(
		private val koinContext: KoinContext,
        private val clazz: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
