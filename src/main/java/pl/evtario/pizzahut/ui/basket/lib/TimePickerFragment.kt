/*
 * Shows a time picker dialog that starts at the hour and minutes from the arguments, or at the
 * current time when there are no arguments. The chosen time goes to the target fragment, which
 * must be set and must implement TimePickerListener. The positive button is rewired so reporting a
 * time does not close the dialog.
 */
package pl.evtario.pizzahut.ui.basket.lib

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    companion object {

        const val ARG_HOUR = "ARG_HOUR"
        const val ARG_MINUTES = "ARG_MINUTES"

        const val TAG = "TimePickerFragment"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()

        // Bundle.getInt returns 0 for a missing key, so these are null only when arguments is
        // null; arguments without the keys open the picker at 00:00.
        val hour = arguments?.getInt("ARG_HOUR")
        val minutes = arguments?.getInt("ARG_MINUTES")

        val h: Int
        val m: Int

        if (hour == null || minutes == null) {
            h = c.get(Calendar.HOUR_OF_DAY)
            m = c.get(Calendar.MINUTE)
        } else {
            h = hour
            m = minutes
        }

        val dialog = object : TimePickerDialog(activity, android.R.style.Theme_Holo_Light_Dialog, this,
            h, m, DateFormat.is24HourFormat(activity)) {
            override fun show() {
                // Dialog buttons exist only after show, so getButton must come after this call.
                super.show()
                // Positive button reports the time without the default dismiss
                getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    onClick(this, DialogInterface.BUTTON_POSITIVE)
                }
            }
        }

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    /**
     * Throws if no target fragment is set or it is not a TimePickerListener.
     */
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        (targetFragment as TimePickerListener).onTimeSet(this, hourOfDay, minute)
    }

}
