/*
 * Given the application Context, this yields a factory function that builds the authorized HTTP
 * client from three dependencies resolved out of the same Koin context.
 */
package pl.evtario.pizzahut.di

import okhttp3.OkHttpClient
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider
import pl.evtario.pizzahut.api.AuthorizationService
import pl.evtario.pizzahut.repository.SessionRepository

/**
 * Arguments resolve left to right (builder, then AuthorizationService, then SessionRepository),
 * each with empty parameters and a search over all its class's definitions; the ParameterProvider
 * is never read.
 */
internal val AuthorizedHttpClientProvider = { applicationContext: Context ->
    fun(it: ParameterProvider) = pl.evtario.pizzahut.di.httpClientAuthorized(applicationContext.koinContext.resolveInstance<OkHttpClient.Builder>(OkHttpClient.Builder::class, AuthorizedEmptyParams2, AuthorizedBuilderAll(applicationContext.koinContext, OkHttpClient.Builder::class)), applicationContext.koinContext.resolveInstance<AuthorizationService>(AuthorizationService::class, AuthorizedEmptyParams4, AuthorizedServiceAll(applicationContext.koinContext, AuthorizationService::class)), applicationContext.koinContext.resolveInstance<SessionRepository>(SessionRepository::class, AuthorizedEmptyParams6, AuthorizedSessionAll(applicationContext.koinContext, SessionRepository::class)))
}
