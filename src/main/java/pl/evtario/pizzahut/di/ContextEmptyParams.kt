/*
 * Supplies an empty parameter map when the Android Context is resolved.
 */
package pl.evtario.pizzahut.di

object ContextEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
