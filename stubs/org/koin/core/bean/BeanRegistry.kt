// Stands in for the old (0.9.x) Koin API: the definitions declared by the modules, searched by type
// and name.
package org.koin.core.bean

import kotlin.reflect.KClass

class BeanRegistry {
    private val definitions = ArrayList<BeanDefinition<*>>()

    fun declare(definition: BeanDefinition<*>) {
        definitions += definition
    }

    /** Every definition of [clazz] or bound to it, whatever its name. */
    fun searchAll(clazz: KClass<*>): List<BeanDefinition<*>> =
        definitions.filter { it.clazz == clazz || clazz in it.types }

    fun searchByName(name: String, clazz: KClass<*>): List<BeanDefinition<*>> =
        searchAll(clazz).filter { it.name == name }
}
