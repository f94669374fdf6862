/*
 * Invoking it asks the Koin context's bean registry for AnalyticsHelper definitions registered
 * under the stored name.
 */
package pl.evtario.pizzahut.ui

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.analytics.AnalyticsHelper

class AnalyticsHelperByName : Function0<List<BeanDefinition<*>>> {
	
	override operator fun invoke() =
			context.beanRegistry.searchByName(name, AnalyticsHelper::class)
	
	constructor(context: KoinContext, name: String) {
		this.context = context
		this.name = name
	}
	
	private var context: KoinContext
	
	private var name: String
	
}
