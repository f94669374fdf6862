/*
 * Reads the fragment argument under key as a Location on each invocation, returning null when the
 * fragment has no arguments at all.
 */
package pl.evtario.pizzahut.ui.restaurants

import android.location.Location
import androidx.fragment.app.Fragment

class NullableLocationArgument1(private val fragment: Fragment, private val key: String) : () -> Location? {
    override fun invoke(): Location? {
        return fragment.arguments?.get(key) as Location?
    }
}
