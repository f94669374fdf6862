/*
 * Reads an AddressCorrectionFragment.Mode from a fragment's arguments by key, or null when the
 * fragment has no arguments.
 */
package pl.evtario.pizzahut.ui.main

import androidx.fragment.app.Fragment

import pl.evtario.pizzahut.ui.address.AddressCorrectionFragment

internal class ModeArgument(
  private val fragment: Fragment,
  private val key: String
) : () -> AddressCorrectionFragment.Mode? {
  
  override fun invoke(): AddressCorrectionFragment.Mode? = fragment.arguments?.get(key) as AddressCorrectionFragment.Mode?
}
