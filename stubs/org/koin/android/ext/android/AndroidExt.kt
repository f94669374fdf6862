// Stands in for the old (0.9.x) Koin API for Android: starting the container from the Application,
// and lookups from activities and fragments.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import org.koin.KoinContext
import org.koin.core.bean.BeanDefinition
import org.koin.core.bean.BeanRegistry
import org.koin.core.property.PropertyRegistry
import org.koin.dsl.module.Module
import org.koin.log.Logger
import org.koin.standalone.StandAloneContext
import java.io.IOException
import java.util.Properties

/**
 * Starts a new container: the application answers as Application and as Context, every module
 * declares its definitions, and the properties come from assets/koin.properties (when there is
 * one) and the Java system properties, which win.
 */
fun startKoin(application: Application, modules: List<Module>, logger: Logger) {
    val properties = HashMap<String, Any>()
    try {
        application.assets.open("koin.properties").use { input ->
            Properties().apply { load(input) }.forEach { (key, value) -> properties[key as String] = value }
        }
    } catch (e: IOException) {
        logger.debug("no koin.properties in assets")
    }
    System.getProperties().forEach { (key, value) -> properties[key as String] = value }

    val koinContext = KoinContext(BeanRegistry(), PropertyRegistry(properties), logger)
    StandAloneContext.koinContext = koinContext
    koinContext.beanRegistry.declare(
        BeanDefinition("", Application::class, true) { application }.bind(android.content.Context::class)
    )
    modules.forEach { module ->
        module().definitions.forEach { definition ->
            logger.log("declare $definition")
            koinContext.beanRegistry.declare(definition)
        }
    }
}

inline fun <reified T : Any> ComponentCallbacks.inject(name: String = ""): Lazy<T> =
    lazy { (StandAloneContext.koinContext as KoinContext).get<T>(name) }
