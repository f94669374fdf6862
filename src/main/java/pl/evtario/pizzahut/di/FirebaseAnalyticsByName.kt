/*
 * Each call returns the bean definitions that the Koin registry holds under the given name for
 * FirebaseAnalytics, so a resolver can choose a named analytics binding.
 */
package pl.evtario.pizzahut.di

import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

class FirebaseAnalyticsByName(
    private val koinContext: KoinContext,
    private val name: String
) : Function0<List<BeanDefinition<*>>> {
    override fun invoke(): List<BeanDefinition<*>> =
        koinContext.beanRegistry.searchByName(name, FirebaseAnalytics::class)
}
