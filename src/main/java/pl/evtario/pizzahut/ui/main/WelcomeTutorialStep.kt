/*
 * A view callback that shows the how-to-order tutorial over the buttons wrapper, aligned to the
 * top, with a delay of 120.
 */
package pl.evtario.pizzahut.ui.main

import android.view.View
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.view.ext.GuideView

internal class WelcomeTutorialStep(private val fragment: MainFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        fragment.showTutorial(
            playOn = fragment.buttonsWrapper,
            message = fragment.getString(R.string.tutorial_how_to_order),
            gravity = GuideView.VerticalGravity.top,
            delay = 120
        ) {
            // The trailing block clicks delivery only when delivery is not already expanded.
            if (fragment.state != MainScreenState.DELIVERY_EXPANDED)
                fragment.delivery.performClick()
        }
    }
}
