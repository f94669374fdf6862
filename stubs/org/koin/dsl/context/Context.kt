// Stands in for the old (0.9.x) Koin API: the receiver of a module's declarations and of the get()
// calls inside them.
package org.koin.dsl.context

import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition

/** What a definition is called with; the app's definitions take no parameters from it. */
interface ParameterProvider

fun emptyParameters(): () -> Map<String, Any> = { emptyMap() }

class Context(val koinContext: KoinContext) {
    val definitions = ArrayList<BeanDefinition<*>>()

    inline fun <reified T : Any> provide(
        name: String = "",
        isSingleton: Boolean = true,
        noinline definition: (ParameterProvider) -> T
    ): BeanDefinition<T> = BeanDefinition(name, T::class, isSingleton, definition).also { definitions += it }

    inline fun <reified T : Any> bean(name: String = "", noinline definition: (ParameterProvider) -> T) =
        provide(name, true, definition)

    inline fun <reified T : Any> factory(name: String = "", noinline definition: (ParameterProvider) -> T) =
        provide(name, false, definition)

    inline fun <reified T : Any> get(name: String? = null): T = koinContext.get(name ?: "")
}
