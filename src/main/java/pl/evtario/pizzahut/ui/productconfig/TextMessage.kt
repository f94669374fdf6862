/*
 * Wraps an optional text message, which is null by default.
 */
package pl.evtario.pizzahut.ui.productconfig

data class TextMessage(
    val message: String? = null
)
