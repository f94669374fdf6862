package pl.evtario.pizzahut.di

import android.app.Application
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/** Searches bean definitions by name for the given class */
internal class RestaurantsSearchByNameApplication(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
	/**
	 * Limits the search to Application definitions with the given name. It yields an empty list if
	 * none match.
	 */
	override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name,
			clazz = Application::class)

}
