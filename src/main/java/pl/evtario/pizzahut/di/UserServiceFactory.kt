/*
 * Builds the user API client for Koin by taking a Retrofit instance from the Koin context and
 * letting Retrofit generate an implementation of the UserService interface.
 */
package pl.evtario.pizzahut.di

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.UserService
import retrofit2.Retrofit

internal class UserServiceFactory(private val applicationContext: Context) : (ParameterProvider) -> UserService {
    override operator fun invoke(parameterProvider: ParameterProvider): pl.evtario.pizzahut.api.UserService {
        val koinContext = applicationContext.koinContext
        // The Retrofit instance is resolved with the empty UserServiceDefaultParams map, choosing
        // from every bean definition registered under Retrofit.
        val retrofit: Retrofit = koinContext.resolveInstance(
            Retrofit::class,
            UserServiceDefaultParams,
            UserServiceRetrofitAllByClass(koinContext, Retrofit::class))
        return retrofit.create(pl.evtario.pizzahut.api.UserService::class.java)
    }
}
