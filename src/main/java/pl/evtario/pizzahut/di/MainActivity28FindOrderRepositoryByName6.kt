/*
 * Looks up the bean definitions registered under the stored name and bound to OrderRepository,
 * querying the Koin registry again on each call.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.OrderRepository

class MainActivity28FindOrderRepositoryByName6(private val koinContext : KoinContext,private val name : String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name,OrderRepository::class)
}
