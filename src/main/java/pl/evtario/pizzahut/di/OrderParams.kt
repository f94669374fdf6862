/*
 * Yields an empty parameter map on every call and holds no state.
 */
package pl.evtario.pizzahut.di

object OrderParams : () -> Map<String, Any> {

    override fun invoke(): Map<String, Any> = emptyMap()
}
