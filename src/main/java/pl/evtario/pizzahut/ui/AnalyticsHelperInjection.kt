/*
 * Resolves an AnalyticsHelper instance from the standalone Koin context when invoked. The stored
 * name picks the definition search: a by-class search or a by-name search.
 */
package pl.evtario.pizzahut.ui

import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.dsl.context.emptyParameters
import org.koin.standalone.StandAloneContext
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.di.SearchAllByClass

class AnalyticsHelperInjection : Function0<Any> {
	
	override operator fun invoke(): Any {
		val parameters = emptyParameters()
		// The cast throws if the standalone context is not a KoinContext.
		val context = StandAloneContext.koinContext as KoinContext
		val clazz = AnalyticsHelper::class
		// An empty name resolves by type, otherwise the definition is looked up by name
		return if (name.isEmpty())
				
				context.resolveInstance(clazz, parameters, SearchAllByClass(context, clazz))
			else context.resolveInstance(clazz, parameters, AnalyticsHelperByName(context, name))
	}
	
	constructor(callbacks: ComponentCallbacks, name: String) {
		this.callbacks = callbacks
		this.name = name
	}
	
	private var callbacks: ComponentCallbacks
	
	private var name: String
	
}
