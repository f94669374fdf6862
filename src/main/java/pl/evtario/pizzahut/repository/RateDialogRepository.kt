/*
 * Stores whether the rate dialog was shown in a private SharedPreferences file. Reading gives
 * false until the flag is set, and the setter writes asynchronously through apply().
 */
package pl.evtario.pizzahut.repository

import android.content.Context
import android.content.SharedPreferences

class RateDialogRepository(private val context: Context) {
    val sp: SharedPreferences = context.getSharedPreferences(RATE_DIALOG_PREFS, Context.MODE_PRIVATE)

    var wasRateDialogShown: Boolean
        get() = sp.getBoolean("wasRateDialogShown", false)
        set(v) {
            sp.edit().putBoolean("wasRateDialogShown", v).apply()
        }

    companion object {
        private const val RATE_DIALOG_PREFS = "rate_dialog"
    }
}
