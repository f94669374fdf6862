/*
 * Asks the Koin bean registry for the definitions matching the class given at construction, anew
 * on each invocation.
 */
package pl.evtario.pizzahut.di

import kotlin.reflect.KClass
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class EditAddressSearchAllAddress(
  private val koinContext: KoinContext,
  private val clazz: KClass<*>
) : Function0<List<BeanDefinition<*>>> {
  override fun invoke() =
      koinContext.beanRegistry.searchAll(clazz)
}
