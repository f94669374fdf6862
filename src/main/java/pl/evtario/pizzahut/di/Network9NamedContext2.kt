/*
 * Finds the Koin bean definitions of Android Context registered under the given name; the type is
 * fixed and only the name varies.
 */
package pl.evtario.pizzahut.di

import android.content.Context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

@Suppress("JAVA_CLASS_ON_COMPANION")
class Network9NamedContext2(
    private val koinContext: KoinContext,
    private val name: String
) : () -> List<BeanDefinition<*>> {
    override fun invoke() = koinContext.beanRegistry.searchByName(name,
        Context::class)
}
