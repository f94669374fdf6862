/*
 * Builds the PayuService client for Koin by taking a Retrofit instance from the Koin context and
 * letting Retrofit generate an implementation of the PayuService interface.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.PayuService
import retrofit2.Retrofit

internal class PayuServiceFactory(private val applicationContext: Context) : (ParameterProvider) -> PayuService {
    override operator fun invoke(parameterProvider: ParameterProvider): PayuService {
        val koinContext = applicationContext.koinContext
        // The Retrofit instance is resolved with the empty PayuServiceDefaultParams map, choosing
        // from every Retrofit bean definition.
        val retrofit: Retrofit = koinContext.resolveInstance(
            Retrofit::class,
            PayuServiceDefaultParams,
            PayuServiceRetrofitAllByClass(koinContext, Retrofit::class))
        return retrofit.create(PayuService::class.java)
    }
}
