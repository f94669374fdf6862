/*
 * Forwards error-level Timber logs to Crashlytics; tag and priority are not recorded.
 */
package pl.evtario.pizzahut.util

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * Timber tree of the release build: errors go to the crash reports as non-fatal exceptions, with
 * the logged message when no throwable was given.
 */
class CrashlyticsTree : Timber.Tree() {

    /**
     * Timber calls log only when this is true, so only ERROR and ASSERT entries reach the crash
     * reports.
     */
    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= Log.ERROR

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        FirebaseCrashlytics.getInstance().recordException(t ?: Exception(message))
    }
}
