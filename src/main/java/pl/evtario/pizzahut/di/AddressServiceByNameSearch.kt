/*
 * Supplies a lookup that, when invoked, asks the Koin bean registry for Retrofit definitions
 * registered under the given name.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import retrofit2.Retrofit

class AddressServiceByNameSearch(private val koinContext: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, Retrofit::class)
    }
}
