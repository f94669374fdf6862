/*
 * Serves as the lookup lambda for Koin's resolveInstance, returning every bean definition
 * registered for the given class, read from the registry when called.
 */
package pl.evtario.pizzahut.ui

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

class InjectAllBeans(private val context: KoinContext,
                     private val clazz: KClass<*>) : () -> List<BeanDefinition<*>>  {
    override fun invoke(): List<BeanDefinition<*>> {
        return context.beanRegistry.searchAll(clazz)
    }
}
