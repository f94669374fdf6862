/*
 * The callback a fragment implements to receive the picked hour and minute.
 */
package pl.evtario.pizzahut.ui.basket.lib

/**
 * Receives the time chosen in a TimePickerFragment; the picker's target fragment implements it.
 */
interface TimePickerListener {
    fun onTimeSet(timePickerFragment: TimePickerFragment, hourOfDay: Int, minute: Int)
}
