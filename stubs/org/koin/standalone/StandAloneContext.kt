// Stands in for the old (0.9.x) Koin API: the container started last, and lookups from it for
// classes that are not Android components.
package org.koin.standalone

import org.koin.KoinContext
import org.koin.error.MissingPropertyException

object StandAloneContext {
    /** The KoinContext that startKoin made; null until then. */
    var koinContext: Any? = null
}

interface KoinComponent

inline fun <reified T : Any> KoinComponent.inject(name: String = ""): Lazy<T> =
    lazy { (StandAloneContext.koinContext as KoinContext).get<T>(name) }

inline fun <reified T : Any> KoinComponent.getProperty(key: String): T =
    (StandAloneContext.koinContext as KoinContext).propertyResolver.properties[key] as? T
        ?: throw MissingPropertyException("Can't find property '$key'")
