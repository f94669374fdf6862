/*
 * Given the application Context, this yields a factory function that builds an ErrorParser around
 * the ObjectMapper resolved from that context; the ParameterProvider is never read.
 */
package pl.evtario.pizzahut.di

import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.ErrorParser

internal val ErrorParserProvider = { applicationContext: Context ->
    fun(it: ParameterProvider) = ErrorParser(applicationContext.koinContext.resolveInstance<ObjectMapper>(ObjectMapper::class, ObjectMapperEmptyParams, ObjectMapperAllByClass(applicationContext.koinContext, ObjectMapper::class)))
}
