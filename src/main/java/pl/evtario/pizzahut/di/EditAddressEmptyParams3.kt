/*
 * Supplies an empty parameter map each time it is called as a function.
 */
package pl.evtario.pizzahut.di

object EditAddressEmptyParams3 : Function0<Map<String, Any>> {
  override fun invoke() = emptyMap<String, Any>()
}
