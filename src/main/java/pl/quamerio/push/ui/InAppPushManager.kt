/*
 * Holds the last push message broadcast inside the app and offers it once to an InAppPushHandler
 * when an activity calls checkPushes. init must run first to register the receiver that fills
 * lastPush. Each new broadcast replaces the stored message, so only the newest one is ever
 * offered. checkPushes clears it and skips it when its id equals the id stored as the last push
 * the user interacted with.
 */
package pl.quamerio.push.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.fcm.QuamerioFirebaseMessagingService
import pl.quamerio.push.lifecycle.DefaultInAppPushHandler
import pl.quamerio.push.lifecycle.InAppPushHandler
import pl.quamerio.push.manager.PreferencesManager

/**
 * Keeps the last received push message and hands it to the [InAppPushHandler] when the app comes
 * to the foreground, unless the user has already interacted with it (tapped, dismissed, or a
 * button).
 */
class InAppPushManager {

    /**
     * Replaced through setInAppPushHandler; read on each checkPushes call, so a new handler
     * applies to the next message.
     */
    private var inAppPushHandler: InAppPushHandler = DefaultInAppPushHandler()

    /**
     * Each message is offered once; it is cleared as soon as it is handed over.
     */
    private var lastPush: PushMessage? = null

    /**
     * Overwrites rather than queues; a broadcast without the extra sets lastPush to null and so
     * drops an earlier, unshown message.
     */
    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            lastPush = intent.getParcelableExtra(QuamerioFirebaseMessagingService.EXTRA_PUSH_MESSAGE)
        }
    }

    /**
     * Starts listening for the messages QuamerioFirebaseMessagingService broadcasts in this app.
     */
    internal fun init(context: Context) {
        val filter = IntentFilter(QuamerioFirebaseMessagingService.PUSH_ACTION)
        // From API 33 a receiver must say whether other apps may reach it; these broadcasts stay in the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(pushReceiver, filter)
        }
    }

    fun setInAppPushHandler(inAppPushHandler: InAppPushHandler) {
        this.inAppPushHandler = inAppPushHandler
    }

    fun checkPushes(activity: Activity) {
        // Nothing happens when no message arrived since the last check.
        val pushMessage = lastPush ?: return
        // Cleared before the handler runs, so a second checkPushes finds nothing until a new
        // broadcast arrives, even if the handler itself fails.
        lastPush = null
        // A push the user already tapped, dismissed or pressed a button on is dropped without
        // being shown; it is already cleared above, so it is not retried.
        if (pushMessage.id != PreferencesManager["prefs-key-last-interacted-push"]) {
            inAppPushHandler.handleLastPush(activity, pushMessage)
        }
    }
}
