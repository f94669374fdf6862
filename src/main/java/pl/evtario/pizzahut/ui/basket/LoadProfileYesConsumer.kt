/*
 * Handles the profile error dialog answer: yes retries loading the profile, and no or null
 * navigates back.
 */
package pl.evtario.pizzahut.ui.basket

import io.reactivex.functions.Consumer

class LoadProfileYesConsumer(private val fragment: BasketSummaryFragment) : Consumer<Boolean> {
    override fun accept(yesClicked: Boolean?) {
        if (yesClicked != null && yesClicked) {
            fragment.loadProfile()
        } else {
            fragment.navigation?.goBack()
        }
    }
}
