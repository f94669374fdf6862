/*
 * Holds a context and a class so that the registry's searchAll lookup runs only when invoke is
 * called, and runs again on every call.
 */
package pl.evtario.pizzahut.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * on method invocation KoinContext.beanRegistry.searchAll() with clazz = clazz
 */
internal class AllBeansSearch28(
  private val koinContext: KoinContext,
  private val clazz: KClass<*>
) : Function0<List<BeanDefinition<*>>> {
  override inline fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
