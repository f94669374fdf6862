/*
 * Supplies an empty parameter map for resolutions that take no parameters.
 */
package pl.evtario.pizzahut.di

/**
 * Empty parameters factory
 *
 */
object MainScreenViewModelEmptyParams7 : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
