/*
 * Gives an empty injection-parameter map whenever it is invoked.
 */
package pl.evtario.pizzahut.di

internal object MenuEmptyParams : Function0<Map<String, Any>> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
