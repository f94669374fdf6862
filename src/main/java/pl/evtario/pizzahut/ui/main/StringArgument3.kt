/*
 * Fetches a String value from a fragment's arguments by key, else null without arguments.
 */
package pl.evtario.pizzahut.ui.main

import androidx.fragment.app.Fragment

internal class StringArgument3(
  private val fragment: Fragment,
  private val key: String
) : () -> String? {
  override fun invoke(): String? = fragment.arguments?.get(key) as String?
}
