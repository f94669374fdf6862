package pl.evtario.pizzahut.di

import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/**
 * on method invocation KoinContext.beanRegistry.searchByName() with name = name,
 * and clazz = ObjectMapper::class: definitions registered under one name, narrowed to Jackson's
 * ObjectMapper class whatever name is given.
 */
internal class ObjectMapperByName(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  /**
   * Both name and ObjectMapper type must match; the lookup runs anew on every invocation.
   */
  override inline fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, ObjectMapper::class)
}
