/*
 * Defers a bean-registry search for one class until it is invoked.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

/**
 * A lazy search for an existing factory
 *
 */
class MainModuleAllBeans12(private val context: KoinContext, private val clazz: KClass<*>) : () -> List<BeanDefinition<*>> {

	/**
	 * Each call runs the search again against the context's bean registry.
	 */
	override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchAll(clazz)

}
