/*
 * Wraps a deferred lookup of all bean definitions registered for one class, fixed at construction.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "NOTHING_TO_INLINE")
internal class CouponsScreenRestaurantsSearchAll(private val context: KoinContext,
        private val clazz: KClass<*>) : () -> List<BeanDefinition<*>> {

    /**
     * The registry is read on each call, so the returned list tracks its current contents.
     */
    override fun invoke(): List<BeanDefinition<*>> = context.beanRegistry.searchAll(clazz)
}
