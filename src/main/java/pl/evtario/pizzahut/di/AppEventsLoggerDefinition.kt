/*
 * Builds a Facebook AppEventsLogger from the Android Context resolved out of the Koin context,
 * with an empty map of parameters.
 */
package pl.evtario.pizzahut.di

import com.facebook.appevents.AppEventsLogger

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class AppEventsLoggerDefinition(private val context: Context) : Function1<ParameterProvider, AppEventsLogger> {
  /**
   * searchAll offers every android Context definition as a candidate, whatever name it was
   * registered under.
   */
  override fun invoke(it: ParameterProvider) = AppEventsLogger.newLogger(context.koinContext.resolveInstance(android.content.Context::class, AppEventsEmptyParams1, { context.koinContext.beanRegistry.searchAll(android.content.Context::class) }))
}
