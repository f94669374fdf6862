/*
 * Wraps a registry search as a zero-argument function; invoking it returns the definitions
 * searchAll finds for the stored class.
 */
package pl.evtario.pizzahut.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class FirebaseBeans(
        private val koinContext: KoinContext,
        private val clazz: KClass<*>
) : Function0<List<BeanDefinition<*>>> {

	override fun invoke(): List<BeanDefinition<*>> {
		return koinContext.beanRegistry.searchAll(clazz)
	}
}
