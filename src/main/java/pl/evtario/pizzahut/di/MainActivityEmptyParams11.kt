/*
 * Gives a Koin lookup an empty map of parameters.
 */
package pl.evtario.pizzahut.di

internal object MainActivityEmptyParams11 : Function0<Map<String, Any>> {
  override fun invoke() = emptyMap<String, Any>()
}
