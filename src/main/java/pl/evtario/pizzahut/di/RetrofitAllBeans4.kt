/*
 * Lets Koin look up all bean definitions registered for the given class, with no name filter, anew
 * on each call.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

import kotlin.reflect.KClass

@Suppress("JAVA_CLASS_ON_COMPANION")
class RetrofitAllBeans4(
    private val koinContext: KoinContext,
    private val clazz: KClass<*>
) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchAll(clazz)
}
