/*
 * Lists the three takeout pickup options: in restaurant, drive-thru, parking.
 */
package pl.evtario.pizzahut.ui.basket.binders

enum class TAKEOUT_OPTION {
    IN_RESTAURANT,
    DRIVE_THRU,
    ON_PARKING
}
