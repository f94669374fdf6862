package pl.evtario.pizzahut.di

import android.content.Context
import kotlin.jvm.functions.Function0
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * Finds android Context definitions registered under the given name, filtered to that class.
 */
class ContextByName(private val koinContext: KoinContext, val name: String) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
            koinContext.beanRegistry.searchByName(name,Context::class)
}
