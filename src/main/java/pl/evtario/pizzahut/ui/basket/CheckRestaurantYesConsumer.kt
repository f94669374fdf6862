/*
 * Handles the answer from the restaurant check error dialog: yes runs the check again, and no or a
 * null answer returns to the main screen.
 */
package pl.evtario.pizzahut.ui.basket

import io.reactivex.functions.Consumer

class CheckRestaurantYesConsumer(private val fragment: BasketSummaryFragment) : Consumer<Boolean> {
    override fun accept(yesClicked: Boolean?) {
        if (yesClicked != null && yesClicked) {
            fragment.checkRestaurant()
        } else {
            fragment.navigation?.showMainScreen()
        }
    }
}
