/*
 * Logs, then shows the given activity's restaurant list screen when run.
 */
package pl.evtario.pizzahut.ui

import timber.log.Timber

class OpenRestaurantsListRunnable (private val activity: MainActivity): Runnable {
	override fun run() {
		Timber.e("openRestaurantsListWithLocation 4")
		activity.showRestaurantListScreen()
	}
	
}
