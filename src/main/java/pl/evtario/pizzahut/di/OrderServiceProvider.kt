/*
 * Creates the OrderService implementation when Koin asks for it, built on the Retrofit instance
 * the container resolves.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.OrderService
import retrofit2.Retrofit

internal class OrderServiceProvider(private val context: Context) : Function1<ParameterProvider, OrderService> {
    override fun invoke(it: ParameterProvider): OrderService {
        val koinContext = context.koinContext
        // Every registered Retrofit definition is a candidate and no parameters are passed;
        // Retrofit.create then builds the interface implementation.
        return (koinContext.resolveInstance(Retrofit::class, OrderServiceEmptyParameters, { koinContext.beanRegistry.searchAll(Retrofit::class) }) as Retrofit).create(OrderService::class.java)
    }
}
