/*
 * Defers a by-name bean-registry search, limited to SharedPreferences definitions, until it is
 * invoked.
 */
package pl.evtario.pizzahut.di

import android.content.SharedPreferences
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * A lazy search for an existing factory
 *
 */
class MainModuleNamedBeans14(private val context: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {

	/**
	 * Only the name comes from the instance, and the searched type is always SharedPreferences.
	 */
	override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchByName(name, SharedPreferences::class)

}
