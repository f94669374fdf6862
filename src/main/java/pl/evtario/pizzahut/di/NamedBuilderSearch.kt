/*
 * Deferred search callback returning bean definitions registered under the given name for type
 * OkHttpClient.Builder. The registry is queried at each call.
 */
package pl.evtario.pizzahut.di

import okhttp3.OkHttpClient
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class NamedBuilderSearch(private val koinContext: KoinContext, private val name: String) : () -> List<BeanDefinition<*>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, OkHttpClient.Builder::class)
}
