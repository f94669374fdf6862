/*
 * Forwards an activity's new intent to the ActivityLifecycleHandler from the quamerio() container,
 * which checks it for push actions.
 */
package pl.quamerio.push.lifecycle

import android.app.Activity
import android.content.Intent
import pl.quamerio.push.di.quamerio

internal class LifecycleController(
    private val activityLifecycleHandler: ActivityLifecycleHandler = quamerio().activityLifeCycleHandler,
) {
    fun processOnNewIntent(activity: Activity, intent: Intent?) = activityLifecycleHandler.onNewIntent(activity, intent)
}
