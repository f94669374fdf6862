/*
 * Creates the RestaurantService implementation when Koin asks for it, built on the Retrofit
 * instance the container resolves.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.RestaurantService
import retrofit2.Retrofit

internal class RestaurantServiceProvider(private val context: Context) : Function1<ParameterProvider, RestaurantService> {
    override fun invoke(it: ParameterProvider): RestaurantService {
        val koinContext = context.koinContext
        // Parameters come from an inline empty-map lambda rather than a named object; any
        // registered Retrofit definition is a candidate, and Retrofit.create builds the interface
        // implementation.
        return (koinContext.resolveInstance(Retrofit::class, { emptyMap<String, Any>() }, { koinContext.beanRegistry.searchAll(Retrofit::class) }) as Retrofit).create(RestaurantService::class.java)
    }
}
