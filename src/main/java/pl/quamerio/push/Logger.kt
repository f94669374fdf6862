/*
 * Each log call writes only while the mutable enabled flag is true, under one fixed tag.
 */
package pl.quamerio.push

import android.util.Log

internal object Logger {

    private const val TAG = "QuamerioApp"

    var enabled = false

    fun warning(warning: String) {
        if (enabled) {
            Log.w(TAG, warning)
        }
    }

    fun error(error: String) {
        if (enabled) {
            Log.e(TAG, error)
        }
    }

    fun info(info: String) {
        if (enabled) {
            Log.i(TAG, info)
        }
    }

    fun debug(debug: String) {
        if (enabled) {
            Log.d(TAG, debug)
        }
    }

    fun stackTrace(throwable: Throwable) {
        if (enabled) {
            // Stack traces go to standard error through printStackTrace, not through Log with the
            // tag.
            throwable.printStackTrace()
        }
    }
}
