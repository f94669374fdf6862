/*
 * Gives the RestaurantService lookup an empty map of parameters.
 */
package pl.evtario.pizzahut.di

internal object RestaurantEmptyParams5 : Function0<Map<String, Any>> {
  override fun invoke() = emptyMap<String, Any>()
}
