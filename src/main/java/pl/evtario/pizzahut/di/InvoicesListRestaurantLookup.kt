/*
 * Searches the registry for every definition of the stored class, ignoring names; the view model
 * creator builds one per dependency type.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class InvoicesListRestaurantLookup(private val koinContext: KoinContext,
                                   private val clazz: KClass<*>)
    : () -> List<BeanDefinition<*>> {

    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
