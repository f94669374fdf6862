/*
 * Returns, on each call, every bean definition the Koin registry finds for the given class;
 * LoginRepositoryFactory uses it for SessionRepository.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import kotlin.reflect.KClass

internal class AllBeans3Get12(private val koinContext: KoinContext, private val clazz: KClass<*>) :
    Function0<List<BeanDefinition<*>>> {
    override operator fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchAll(clazz)
    }
}
