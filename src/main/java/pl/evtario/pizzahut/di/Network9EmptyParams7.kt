/*
 * Returns an empty parameter map for resolutions that take no parameters.
 */
package pl.evtario.pizzahut.di

class Network9EmptyParams7 : () -> Map<String, Any> {
     override fun invoke() = emptyMap<String, Any>()
}
