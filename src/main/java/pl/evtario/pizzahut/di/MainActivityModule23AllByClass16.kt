/*
 * Defers a registry search. Each call returns the bean definitions that the Koin registry's
 * searchAll reports for the stored class.
 */
package pl.evtario.pizzahut.di

import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

public class MainActivityModule23AllByClass16(private val koinContext: KoinContext,
    private val clazz: KClass<*>) :
        Lambda<List<BeanDefinition<*>>>(0), Function0<List<BeanDefinition<*>>> {
  override operator fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchAll(clazz)
}
