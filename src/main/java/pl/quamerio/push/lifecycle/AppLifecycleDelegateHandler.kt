/*
 * Reacts to app transitions by enqueueing background work. Entering the foreground registers the
 * device, checks events and offers the last push for in-app display. Leaving the foreground only
 * checks events, using the context stored by init.
 */
package pl.quamerio.push.lifecycle

import android.app.Activity
import android.content.Context
import pl.quamerio.push.Logger
import pl.quamerio.push.service.EventsService
import pl.quamerio.push.service.RegisterDeviceService
import pl.quamerio.push.ui.InAppPushManager

/**
 * Implementation of [AppLifecycleDelegate] used by default.
 *
 * @see InAppPushManager
 */
internal class AppLifecycleDelegateHandler(private val inAppPushManager: InAppPushManager) :
    AppLifecycleDelegate {

    /**
     * Stays null until init runs, and while it is null onAppInBackground enqueues nothing.
     */
    private var context: Context? = null

    override fun init(context: Context) {
        this.context = context
        inAppPushManager.init(context)
    }

    override fun onAppInForeground(context: Context?) {
        Logger.info("App is in foreground")
        context?.let {
            registerDevice(it)
            checkEvents(it)
            handleLastPush(it)
        }
    }

    override fun onAppInBackground() {
        Logger.info("App is in background")
        this.context?.let(::checkEvents)
    }

    private fun registerDevice(context: Context) {
        RegisterDeviceService.enqueueRequest(context)
    }

    private fun checkEvents(context: Context) {
        EventsService.enqueueRequest(context)
    }

    /**
     * Only an Activity that is not finishing goes to the push manager, so an application context
     * shows nothing.
     */
    private fun handleLastPush(context: Context) {
        (context as? Activity)?.let { activity ->
            if (!activity.isFinishing) {
                inAppPushManager.checkPushes(activity)
            }
        }
    }

}
