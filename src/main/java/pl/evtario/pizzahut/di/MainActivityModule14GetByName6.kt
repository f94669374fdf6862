/*
 * On each invoke, searches the Koin registry for bean definitions with the given name, limited to
 * the StoreRepository type.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.StoreRepository

class MainActivityModule14GetByName6 (private val context: KoinContext, private val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchByName(name, StoreRepository::class)
    }
}
