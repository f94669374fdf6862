/*
 * A singleton no-argument function that returns an empty String-to-Any parameter map.
 */
package pl.evtario.pizzahut.di

internal object EmptyParameters19 : Function0<Map<String, Any>> {
  override inline fun invoke(): Map<String, Any> = emptyMap<String, Any>()
}
