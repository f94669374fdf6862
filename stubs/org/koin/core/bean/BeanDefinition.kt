// Stands in for the old (0.9.x) Koin API: one definition of a bean, its name, its types and how
// its instance is made.
package org.koin.core.bean

import org.koin.dsl.context.ParameterProvider
import kotlin.reflect.KClass

class BeanDefinition<out T>(
    val name: String,
    val clazz: KClass<*>,
    val isSingleton: Boolean,
    val definition: (ParameterProvider) -> T
) {
    val types = ArrayList<KClass<*>>()

    /** Makes the bean answer to [clazz] as well as to its own type. */
    fun bind(clazz: KClass<*>): BeanDefinition<T> {
        types += clazz
        return this
    }

    override fun toString() = "Bean[name='$name', class=${clazz.java.name}, types=$types, singleton=$isSingleton]"
}
