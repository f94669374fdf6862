/*
 * Returns the bean definitions that the stored Koin context's bean registry finds for the stored
 * name paired with SessionRepository, searching afresh on each invoke. The class is fixed, so
 * instances differ only by name.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.SessionRepository

/**
 * BeanDefinition search (by name and type)
 */
class MainActivityModule30SearchByName2 (koinContext: KoinContext, name: String) : Function0<List<BeanDefinition<*>>> {
    private val koinContext: KoinContext
    private val name: String

    override fun invoke(): List<BeanDefinition<*>> {
        return koinContext.beanRegistry.searchByName(name, SessionRepository::class)
    }

    init {
        this.koinContext = koinContext
        this.name = name
    }
}
