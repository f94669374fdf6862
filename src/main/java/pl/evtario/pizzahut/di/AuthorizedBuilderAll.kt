/*
 * Returns every bean definition that the Koin registry holds for one class, as the lookup function
 * handed to resolveInstance.
 */
package pl.evtario.pizzahut.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class AuthorizedBuilderAll(private val koinContext: KoinContext, val clazz:KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchAll(clazz)
}
