/*
 * Deferred lookup that, when invoked, asks the Koin bean registry for Retrofit definitions
 * registered under the given name rather than by class alone.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import retrofit2.Retrofit

class PayuServiceRetrofitByName(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, Retrofit::class)
    }
}
