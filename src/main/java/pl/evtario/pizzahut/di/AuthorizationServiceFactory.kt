/*
 * Builds an AuthorizationService for the Koin container. It reads the API_URL property and
 * resolves an OkHttpClient.Builder, an ObjectMapper and an ErrorParser from the shared Koin
 * context. All four are passed to authorizationService.
 */
package pl.evtario.pizzahut.di

import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import org.koin.error.MissingPropertyException
import pl.evtario.pizzahut.api.AuthorizationService
import pl.evtario.pizzahut.api.ErrorParser

internal class AuthorizationServiceFactory(private val applicationContext: Context) : (ParameterProvider) -> AuthorizationService {
    /**
     * Arguments are evaluated left to right, so an absent or non-String API_URL throws
     * MissingPropertyException before any bean is resolved. The ParameterProvider is ignored.
     */
    override fun invoke(parameterProvider: ParameterProvider) = authorizationService(
        applicationContext.koinContext.propertyResolver.properties["API_URL"] as? String
            ?: throw MissingPropertyException("Can't find property 'API_URL'"),
        applicationContext.koinContext.run {
            // Each dependency is resolved by type with no parameters, and the result is cast
            // unchecked to the expected type.
            resolveInstance(OkHttpClient.Builder::class, { emptyMap<String, Any>() },
                { beanRegistry.searchAll(OkHttpClient.Builder::class) }) as OkHttpClient.Builder
        },

        applicationContext.koinContext.run {
            resolveInstance(ObjectMapper::class, { emptyMap<String, Any>() },
                { beanRegistry.searchAll(ObjectMapper::class) }) as ObjectMapper
        },

        applicationContext.koinContext.run {
            resolveInstance(ErrorParser::class, { emptyMap<String, Any>() },
                { beanRegistry.searchAll(ErrorParser::class) }) as ErrorParser
        })
}
