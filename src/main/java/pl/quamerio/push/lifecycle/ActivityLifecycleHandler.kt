/*
 * Tracks whether the app is in the foreground and routes push actions that arrive in intents. The
 * first resume after a background transition sets a private flag and notifies the lifecycle
 * delegate, and a UI-hidden memory trim clears the flag and reports background. Intents carrying
 * the extra-action parcel are consumed once, and webview actions are passed to the action
 * processor.
 */
package pl.quamerio.push.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.fcm.action.ActionProcessor
import pl.quamerio.push.fcm.action.ActionType

internal class ActivityLifecycleHandler(
    private val lifecycleDelegate: AppLifecycleDelegate = quamerio().lifecycleDelegate,
    private val actionProcessor: ActionProcessor = quamerio().actionProcessor
) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2, QuamerioLifecycle {

    /**
     * Set by the first resume after a trim, so resumes of further activities do not notify the
     * delegate again.
     */
    private var isAppInForeground: Boolean = false

    //region Application callbacks
    override fun onActivityPaused(activity: Activity?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity?) {
        if (!isAppInForeground) {
            isAppInForeground = true
            lifecycleDelegate.onAppInForeground(activity)
        }
    }
    //endregion

    //region In-app lifecycle handling
    override fun onNewIntent(activity: Activity, intent: Intent?) = handleIntent(activity, intent)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Only a fresh creation reads the launching intent, so a recreated activity with saved
        // state does not replay the action.
        if (savedInstanceState == null) {
            handleIntent(activity, activity.intent)
        }
    }

    override fun onTrimMemory(level: Int) {
        // TRIM_MEMORY_UI_HIDDEN means the process stopped showing UI, and it is the only level
        // that counts as going to the background here.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            isAppInForeground = false
            lifecycleDelegate.onAppInBackground()
        }
    }

    override fun onLowMemory() = Unit

    override fun onConfigurationChanged(newConfig: Configuration?) = Unit

    private fun handleIntent(activity: Activity, intent: Intent?) {
        if (intent != null && intent.hasExtra("pl.quamerio.push.fcm.extra-action")) {
            val action: Action = intent.getParcelableExtra("pl.quamerio.push.fcm.extra-action")
            // Removing the extra means that handling the same intent object again does nothing, so
            // each action runs once.
            intent.removeExtra("pl.quamerio.push.fcm.extra-action")
            when (action.type) {
                ActionType.WEBVIEW -> actionProcessor.runWebview(activity, action)
                else -> Unit
            }
        }
    }
    //endregion

}
