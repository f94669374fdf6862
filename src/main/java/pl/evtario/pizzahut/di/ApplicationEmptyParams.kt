/*
 * Returns an empty parameter map each time it is invoked.
 */
package pl.evtario.pizzahut.di

object ApplicationEmptyParams : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> {
        return emptyMap()
    }
}
