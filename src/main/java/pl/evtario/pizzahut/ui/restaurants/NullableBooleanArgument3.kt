/*
 * Reads the fragment argument under key as a Boolean on each invocation, returning null when the
 * fragment has no arguments.
 */
package pl.evtario.pizzahut.ui.restaurants

import androidx.fragment.app.Fragment

class NullableBooleanArgument3(private val fragment: Fragment, private val key: String) : () -> Boolean? {
    override fun invoke(): Boolean? {
        return fragment.arguments?.get(key) as Boolean?
    }
}
