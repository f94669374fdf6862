/*
 * On true, starts a new order through the fragment's view model, then confirms the address; false
 * is ignored.
 */
package pl.evtario.pizzahut.ui.main

import io.reactivex.functions.Consumer

internal class NewOrderConsumer(private val outer: ConfirmAddressConsumer) : Consumer<Boolean> {
  override fun accept(t: Boolean) {
    if (t) {
      outer.fragment.viewModel.startNewOrder()
      outer.fragment.confirmAddress(true)
    }
  }
}
