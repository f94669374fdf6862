/*
 * Looks up bean definitions by the given name, always restricted to the OkHttpClient.Builder type,
 * whatever type the caller resolves.
 */
package pl.evtario.pizzahut.di

import kotlin.jvm.functions.Function0
import okhttp3.OkHttpClient
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class HttpClientBuilderByName(private val koinContext: KoinContext, val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchByName(name,OkHttpClient.Builder::class)
}
