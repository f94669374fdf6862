/*
 * Supplies an okhttp3 Cache to the Koin container by resolving the Android Context by type and
 * handing it to cache. The ParameterProvider argument is unused.
 */
package pl.evtario.pizzahut.di

import okhttp3.Cache
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

internal class CacheFactory(private val applicationContext: Context) : (ParameterProvider) -> Cache {
    override fun invoke(parameterProvider: ParameterProvider) = cache(
        applicationContext.koinContext.run {
            resolveInstance(android.content.Context::class, { emptyMap<String, Any>() },
                { beanRegistry.searchAll(android.content.Context::class) }) as android.content.Context
        })
}
