/*
 * Creates the AddressService implementation when Koin asks for it, built on the Retrofit instance
 * the container resolves.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.AddressService
import retrofit2.Retrofit

internal class AddressServiceProvider(private val context: Context) : Function1<ParameterProvider, AddressService> {
    override fun invoke(it: ParameterProvider): AddressService {
        val koinContext = context.koinContext
        // Every registered Retrofit definition is a candidate and no parameters are passed;
        // Retrofit.create then builds the interface implementation.
        return (koinContext.resolveInstance(Retrofit::class, AddressServiceEmptyParameters, { koinContext.beanRegistry.searchAll(Retrofit::class) }) as Retrofit).create(AddressService::class.java)
    }
}
