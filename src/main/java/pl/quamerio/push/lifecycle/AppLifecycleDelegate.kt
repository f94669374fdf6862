package pl.quamerio.push.lifecycle

import android.content.Context

/**
 * Class for handling lifecycle of the application - when app goes background or foreground.
 */
interface AppLifecycleDelegate {
    /**
     * Initializes the delegate with context to work with.
     *
     * @param context to work with
     */
    fun init(context: Context)

    /**
     * Callback for handling app goes to background state.
     */
    fun onAppInBackground()

    /**
     * Callback for handling app goes to foreground state.
     *
     * @param context context to work with.
     */
    fun onAppInForeground(context: Context?)
}
