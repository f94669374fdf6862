/*
 * Reads a fragment's Boolean argument by key, giving null when arguments are missing.
 */
package pl.evtario.pizzahut.ui.main

import androidx.fragment.app.Fragment

internal class BooleanArgument(
  private val fragment: Fragment,
  private val key: String
) : () -> Boolean? {
  override fun invoke(): Boolean? = fragment.arguments?.get(key) as Boolean?
}
