/*
 * Builds the coupons API client for Koin by taking a Retrofit instance from the Koin context and
 * letting Retrofit generate an implementation of the CouponsService interface.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.CouponsService
import retrofit2.Retrofit

internal class CouponsServiceFactory(private val applicationContext: Context) : (ParameterProvider) -> CouponsService {
    override operator fun invoke(parameterProvider: ParameterProvider): pl.evtario.pizzahut.api.CouponsService {
        val koinContext = applicationContext.koinContext
        // The Retrofit instance is resolved with the empty CouponsServiceDefaultParams map,
        // choosing from every bean definition registered under the Retrofit class.
        val retrofit: Retrofit = koinContext.resolveInstance(
            Retrofit::class,
            CouponsServiceDefaultParams,
            CouponsServiceRetrofitAllByClass(koinContext, Retrofit::class))
        return retrofit.create(pl.evtario.pizzahut.api.CouponsService::class.java)
    }
}
