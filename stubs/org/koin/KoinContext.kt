// Stands in for the old (0.9.x) Koin API: the container that holds the definitions, the singletons
// made from them and the properties.
package org.koin

import org.koin.core.bean.BeanDefinition
import org.koin.core.bean.BeanRegistry
import org.koin.core.property.PropertyRegistry
import org.koin.dsl.context.ParameterProvider
import org.koin.log.Logger
import kotlin.reflect.KClass

class KoinContext(
    val beanRegistry: BeanRegistry,
    val propertyResolver: PropertyRegistry,
    private val logger: Logger
) {
    private val instances = HashMap<BeanDefinition<*>, Any?>()

    /**
     * Makes the instance of the one definition [definitionResolver] finds: a singleton is made on
     * the first call and kept, any other definition is run anew on every call.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> resolveInstance(
        clazz: KClass<*>,
        parameters: () -> Map<String, Any>,
        definitionResolver: () -> List<BeanDefinition<*>>
    ): T {
        val definitions = definitionResolver()
        val definition = definitions.singleOrNull() ?: run {
            val message = if (definitions.isEmpty()) "No definition found for $clazz"
            else "Multiple definitions found for $clazz: $definitions"
            logger.err(message)
            // Koin reports a missing definition with its own NoBeanDefFoundException; here it and
            // a duplicate both throw IllegalStateException.
            throw IllegalStateException(message)
        }
        val parameterProvider = Parameters(parameters())
        if (!definition.isSingleton) {
            logger.debug("create $definition")
            return definition.definition(parameterProvider) as T
        }
        return synchronized(instances) {
            if (!instances.containsKey(definition)) {
                logger.debug("create $definition")
                instances[definition] = definition.definition(parameterProvider)
            }
            instances[definition] as T
        }
    }

    inline fun <reified T : Any> get(
        name: String = "",
        noinline parameters: () -> Map<String, Any> = { emptyMap() }
    ): T = resolveInstance(T::class, parameters) {
        if (name.isEmpty()) beanRegistry.searchAll(T::class) else beanRegistry.searchByName(name, T::class)
    }

    private class Parameters(val values: Map<String, Any>) : ParameterProvider
}
