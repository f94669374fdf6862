/*
 * The states the main screen's layout can be in.
 */
package pl.evtario.pizzahut.ui.main

enum class MainScreenState {
    START, MAIN, DELIVERY_EXPANDED, TAKEAWAY_EXPANDED, IN_RESTAURANT_EXPANDED,
    ENTER_ADDRESS, FETCH_LOCATION_ADDRESS, FETCH_LOCATION_ADDRESS_WITH_ASK
}
