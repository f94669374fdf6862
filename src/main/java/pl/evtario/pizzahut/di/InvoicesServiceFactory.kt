/*
 * Builds the invoices API client for Koin by taking a Retrofit instance from the Koin context and
 * letting Retrofit generate an implementation of the InvoicesService interface.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.InvoicesService
import retrofit2.Retrofit

internal class InvoicesServiceFactory(private val applicationContext: Context) : (ParameterProvider) -> InvoicesService {
    override operator fun invoke(parameterProvider: ParameterProvider): pl.evtario.pizzahut.api.InvoicesService {
        val koinContext = applicationContext.koinContext
        // The Retrofit instance is resolved with the empty InvoicesServiceDefaultParams map,
        // choosing from every bean definition registered under the Retrofit class.
        val retrofit: Retrofit = koinContext.resolveInstance(
            Retrofit::class,
            InvoicesServiceDefaultParams,
            InvoicesServiceRetrofitAllByClass(koinContext, Retrofit::class))
        return retrofit.create(pl.evtario.pizzahut.api.InvoicesService::class.java)
    }
}
