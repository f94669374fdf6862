/*
 * Defers a lookup by name; each invoke searches the registry for definitions under the stored
 * name, always restricted to the CouponsService type.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.api.CouponsService

class CouponsBeansByName(
		private val koinContext: KoinContext,
		private val name: String
) : Function0<List<BeanDefinition<*>>> {

	override fun invoke(): List<BeanDefinition<*>> {
		return koinContext.beanRegistry.searchByName(name, CouponsService::class)
	}
}
