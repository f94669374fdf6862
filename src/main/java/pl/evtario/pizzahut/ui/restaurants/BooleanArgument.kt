/*
 * Reads the fragment argument stored under key as a Boolean each time this function is invoked.
 */
package pl.evtario.pizzahut.ui.restaurants

import androidx.fragment.app.Fragment

class BooleanArgument(private val fragment: Fragment, private val key: String) : () -> Boolean {
    override fun invoke(): Boolean {
        return fragment.arguments?.get(key) as Boolean
    }
}
