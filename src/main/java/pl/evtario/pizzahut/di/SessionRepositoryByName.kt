package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.SessionRepository

/**
 * on method invocation KoinContext.beanRegistry.searchByName() with name = name,
 * and clazz = SessionRepository::class; the result may be empty or hold several.
 */
internal class SessionRepositoryByName(
  private val koinContext: KoinContext,
  private val name: String
) : Function0<List<BeanDefinition<*>>> {
  /**
   * Both name and SessionRepository type must match; the lookup runs anew on every single
   * invocation.
   */
  override inline fun invoke(): List<BeanDefinition<*>> = koinContext.beanRegistry.searchByName(name, SessionRepository::class)
}
