// Stand-in for Firebase Crashlytics: keeps the recent log lines and reports non-fatal exceptions, with those lines, to the device log instead of a crash server.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    @Volatile
    private var collectionEnabled = true
    private val recentLog = ArrayDeque<String>()

    /**
     * Kept only in memory and applied at once; Crashlytics stores this setting, so there it also
     * holds on later launches.
     */
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    /** Adds a line to the log that goes with the next report; only the latest lines are kept. */
    @Synchronized
    fun log(message: String) {
        recentLog.addLast(message)
        if (recentLog.size > MAX_LOG_LINES) recentLog.removeFirst()
    }

    @Synchronized
    fun recordException(throwable: Throwable) {
        if (!collectionEnabled) return
        Log.e(TAG, "Non-fatal exception; recent log:\n" + recentLog.joinToString("\n"), throwable)
        recentLog.clear()
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private const val MAX_LOG_LINES = 64
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
