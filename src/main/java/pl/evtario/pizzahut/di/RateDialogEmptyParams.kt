/*
 * Supplies an empty parameter map for resolutions that need no arguments.
 */
package pl.evtario.pizzahut.di

object RateDialogEmptyParams : Function0<Map<String, Any>> {

    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
