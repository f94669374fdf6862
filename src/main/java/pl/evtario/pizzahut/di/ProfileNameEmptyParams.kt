/*
 * Returns an empty parameter map for each resolve that uses it.
 */
package pl.evtario.pizzahut.di

internal object ProfileNameEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
