/*
 * Defers a lookup by name; each invoke searches the registry under the stored name, always
 * restricted to the Android Context type.
 */
package pl.evtario.pizzahut.di

import android.content.Context
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class FirebaseBeansByName(
        private val koinContext: KoinContext,
        private val name: String
) : Function0<List<BeanDefinition<*>>> {

	override fun invoke(): List<BeanDefinition<*>> {
		return koinContext.beanRegistry.searchByName(name, Context::class)
	}
}
