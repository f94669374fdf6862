/*
 * Returns all registry definitions for the stored class, matching by type alone, so no name is
 * needed.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class RestaurantLookup(private val koinContext: KoinContext,
                       private val clazz: KClass<*>)
    : () -> List<BeanDefinition<*>> {

    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
