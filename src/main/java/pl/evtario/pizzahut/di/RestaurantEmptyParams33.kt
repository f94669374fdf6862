/*
 * Gives the Application lookup an empty map of parameters.
 */
package pl.evtario.pizzahut.di

internal object RestaurantEmptyParams33 : Function0<Map<String, Any>> {
  override fun invoke() = emptyMap<String, Any>()
}
