/*
 * Lists all bean definitions registered for the stored class, asking the Koin registry afresh each
 * time the function is invoked.
 */
package pl.evtario.pizzahut.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class MainActivity29FindAllByClass16(private val koinContext : KoinContext,private val clazz : KClass<*>) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
