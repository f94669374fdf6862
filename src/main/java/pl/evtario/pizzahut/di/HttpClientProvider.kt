/*
 * Given the application Context, this yields a factory function that resolves an
 * OkHttpClient.Builder by searching all its definitions and passes it to httpClient, never reading
 * its ParameterProvider.
 */
package pl.evtario.pizzahut.di

import okhttp3.OkHttpClient
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal val HttpClientProvider = { applicationContext: Context ->
    fun(it: ParameterProvider) = pl.evtario.pizzahut.di.httpClient(applicationContext.koinContext.resolveInstance<OkHttpClient.Builder>(OkHttpClient.Builder::class, HttpClientEmptyParams2, HttpClientBuilderAll(applicationContext.koinContext, OkHttpClient.Builder::class)))
}
