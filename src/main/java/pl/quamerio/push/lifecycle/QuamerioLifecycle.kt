/*
 * Contract for receiving an activity's new intent, implemented by ActivityLifecycleHandler.
 */
package pl.quamerio.push.lifecycle

import android.app.Activity
import android.content.Intent

internal interface QuamerioLifecycle {
    fun onNewIntent(activity: Activity, intent: Intent?)
}
