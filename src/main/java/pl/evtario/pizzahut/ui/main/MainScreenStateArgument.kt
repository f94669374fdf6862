/*
 * Reads the MainScreenState argument stored under key each time it is invoked, giving null when
 * arguments or the key are missing.
 */
package pl.evtario.pizzahut.ui.main

import androidx.fragment.app.Fragment

class MainScreenStateArgument(private val fragment: Fragment, private val key: String) :
    () -> MainScreenState? {
    override fun invoke(): MainScreenState? {
        return fragment.arguments?.get(key) as MainScreenState?
    }
}
