/*
 * Returns the bean definitions that the stored Koin context's bean registry finds for one class,
 * searching afresh on each invoke. MainActivityModule30 uses it for the OrderRepository lookup.
 */
package pl.evtario.pizzahut.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * BeanDefinition search (by type)
 */
class MainActivityModule30SearchAll8 (koinContext: KoinContext, clazz: KClass<*>) : Function0<List<BeanDefinition<*>>> {
    private val koinContext: KoinContext
    private val clazz: KClass<*>

    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchAll(clazz)
    }

    init {
        this.koinContext = koinContext
        this.clazz = clazz
    }
}
