/*
 * Wraps a deferred lookup of bean definitions matching a stored name, always within the session
 * repository type.
 */
package pl.evtario.pizzahut.di

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import pl.evtario.pizzahut.repository.SessionRepository

@Suppress("UNCHECKED_CAST", "NOTHING_TO_INLINE")
internal class SessionRepositorySearchByName(private val context: KoinContext,
        private val name: String) : () -> List<BeanDefinition<*>> {

    /**
     * Only the name varies per instance; the type searched is fixed here, so other types never
     * match.
     */
    override fun invoke(): List<BeanDefinition<*>> =
        context.beanRegistry.searchByName(name, SessionRepository::class)
}
