/*
 * Supplies an empty parameter map each time it is invoked.
 */
package pl.evtario.pizzahut.di

internal object AddressEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
