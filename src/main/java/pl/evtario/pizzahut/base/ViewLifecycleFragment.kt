package pl.evtario.pizzahut.base

import androidx.fragment.app.Fragment

/**
 * Base of every screen. Observers and subscriptions bound to a screen's view use
 * viewLifecycleOwner, which ends with the view, not with the fragment.
 */
abstract class ViewLifecycleFragment : Fragment()
