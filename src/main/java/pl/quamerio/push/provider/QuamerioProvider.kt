/*
 * Initializes the SDK when this component is created, logging an error instead when no context is
 * available.
 */
package pl.quamerio.push.provider

import pl.quamerio.push.Logger
import pl.quamerio.push.QuamerioApp

class QuamerioProvider: EmptyProvider() {

    override fun onCreate(): Boolean {
        context?.let {
            QuamerioApp.initQuamerioApp(it)
        } ?: Logger.error("Quamerio app cannot be initialized - context is null")
        return false
    }
}
