/*
 * Supplies an ObjectMapper to the Koin container by calling objectMapper. The ParameterProvider is
 * ignored.
 */
package pl.evtario.pizzahut.di

import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.dsl.context.ParameterProvider

internal object ObjectMapperFactory : (ParameterProvider) -> ObjectMapper {
    override fun invoke(parameterProvider: ParameterProvider) = objectMapper()
}
