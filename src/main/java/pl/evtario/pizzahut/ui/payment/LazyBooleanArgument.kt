package pl.evtario.pizzahut.ui.payment

import androidx.fragment.app.Fragment

/** Reads the boolean argument stored under [key] in the arguments of a [Fragment]. */
internal class LazyBooleanArgument(
    private val fragment: Fragment,
    private val key: String
) : () -> Boolean? {
    override fun invoke(): Boolean? {
        // A missing arguments bundle or key yields null, but a non-boolean value stored under the
        // key throws ClassCastException.
        return fragment.arguments?.get(key) as Boolean?
    }
}
