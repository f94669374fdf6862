/*
 * Builds the Retrofit instance for Koin from the API_URL property and three resolved beans: the
 * OkHttpClient named "default", and the ObjectMapper and ErrorParser found by type alone. The
 * property is read first, so a missing URL fails before any bean is resolved. The beans are then
 * resolved in argument order.
 */
package pl.evtario.pizzahut.di

import com.fasterxml.jackson.databind.ObjectMapper

import okhttp3.OkHttpClient

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import org.koin.error.MissingPropertyException

import pl.evtario.pizzahut.api.ErrorParser

import retrofit2.Retrofit

@Suppress("JAVA_CLASS_ON_COMPANION", "UNCHECKED_CAST")
internal class RetrofitProvider(private val applicationContext: Context) : (ParameterProvider) -> Retrofit {
    override fun invoke(it: ParameterProvider): Retrofit {
        val propertyResolver = applicationContext.koinContext.propertyResolver
        // With cls equal to "String", the value is kept only when it is already a String. A
        // missing key or a value of any other type gives null, and the elvis then throws
        // MissingPropertyException.
        val propertyValue = let {
            val cls = String::class.java.simpleName
            val p = propertyResolver.properties["API_URL"]
            (if (p is String && cls != "String") when (cls) {
                "Integer" -> (p as String).toIntOrNull()
                "Float" -> (p as String).toFloatOrNull()
                else -> p
            } else (if (p is String) p as String else null)) as String?
        } ?: throw MissingPropertyException("Can't find property '${"API_URL"}'")


        return retrofit(
            propertyValue
            , applicationContext.koinContext.resolveInstance(OkHttpClient::class as kotlin.reflect.KClass<OkHttpClient>, {
                emptyMap<String, Any>()
            }, { applicationContext.koinContext.beanRegistry.searchByName("default", OkHttpClient::class) }) as OkHttpClient //RESOLVE OkHttpClient::class by name "default"
            , applicationContext.koinContext.resolveInstance(ObjectMapper::class as kotlin.reflect.KClass<ObjectMapper>, {
                emptyMap<String, Any>()
            }, { applicationContext.koinContext.beanRegistry.searchAll(ObjectMapper::class) }) as ObjectMapper //RESOLVE ObjectMapper::class by name null
            , applicationContext.koinContext.resolveInstance(ErrorParser::class as kotlin.reflect.KClass<ErrorParser>, {
                emptyMap<String, Any>()
            }, { applicationContext.koinContext.beanRegistry.searchAll(ErrorParser::class) }) as ErrorParser //RESOLVE ErrorParser::class by name null
        )
    }
}
