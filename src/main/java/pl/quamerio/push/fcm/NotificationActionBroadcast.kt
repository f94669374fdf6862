/*
 * Receives broadcasts from notification taps, dismissals and action buttons, and cancels the
 * notification. When a push message is attached, it reports a reacted-on status for it, stores its
 * id as the last interacted push, and then dispatches. The companion builds the PendingIntents,
 * and onReceive reads back the same extras: push message, action type, optional details, action or
 * notification id. An explicit action goes to the action handler. Otherwise a tap runs the
 * message's own action or launches the app, and a dismissal does nothing more.
 */
package pl.quamerio.push.fcm

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.fcm.action.ActionProcessor
import pl.quamerio.push.manager.PreferencesManager
import pl.quamerio.push.service.PushStatusService
import pl.quamerio.push.service.model.Status

class NotificationActionBroadcast : BroadcastReceiver() {
    private val actionProcessor: ActionProcessor = quamerio().actionProcessor
    private val quamerioActionHandler = quamerio().quamerioActionHandler

    override fun onReceive(context: Context, intent: Intent?) {
        // Only action-button intents carry a notification id, so taps and dismissals fall back to
        // 0 and cancel id 0.
        val id = intent?.getIntExtra(EXTRA_NOTIFICATION_ID, 0) ?: 0
        NotificationManagerCompat.from(context).cancel(id)

        // A missing type counts as a dismissal, so nothing is launched for it.
        val type = intent?.getStringExtra(EXTRA_ACTON_TYPE) ?: TYPE_CANCEL
        val action = intent?.getParcelableExtra<Action>(EXTRA_ACTION)

        if (intent?.hasExtra(EXTRA_PUSH_MESSAGE) == true) {
            val pushMessage = intent.getParcelableExtra<PushMessage>(EXTRA_PUSH_MESSAGE)
            val details = if (intent.hasExtra(EXTRA_DETAILS)) intent.getStringExtra(EXTRA_DETAILS) else null

            pushMessage.id?.run {
                PushStatusService.enqueueRequest(
                    context = context,
                    pushId = this,
                    status = Status.ReportPushStatus.REACTED_ON,
                    occurredAt = System.currentTimeMillis() / 1000,
                    actionId = action?.id,
                    details = details
                )
            }

            // Stored even when the message has no id, as an empty string.
            PreferencesManager.put("prefs-key-last-interacted-push", pushMessage.id.orEmpty())
        }

        // A parsed button action takes priority over the type check below, even though button
        // intents also carry TYPE_ACTION.
        if (intent?.hasExtra(EXTRA_ACTION) == true && action != null) {
            quamerioActionHandler.handleAction(context, action)
        } else {
            if (type == TYPE_ACTION) {
                val pushMessage = intent?.getParcelableExtra<PushMessage>(EXTRA_PUSH_MESSAGE)
                // A body tap runs the message's own action if it parses, and the return skips
                // launching the app.
                pushMessage?.action?.also {
                    quamerioActionHandler.handleAction(context, it)
                    return
                }

                // Reached for a tap whose message has no usable action.
                actionProcessor.runApp(context, pushMessage)
            }
        }
    }

    companion object {
        fun getPendingIntent(context: Context, pushMessage: PushMessage, requestCode: Int, details: String? = null): PendingIntent {
            val intent = Intent(context, NotificationActionBroadcast::class.java).apply {
                putExtra(EXTRA_PUSH_MESSAGE, pushMessage)
                putExtra(EXTRA_ACTON_TYPE, TYPE_ACTION)
                putExtra(EXTRA_DETAILS, details)
            }

            // FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent, so
            // callers need distinct request codes to keep notifications apart.
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        fun getCancelPendingIntent(context: Context, pushMessage: PushMessage, requestCode: Int, details: String? = null): PendingIntent {
            val intent = Intent(context, NotificationActionBroadcast::class.java).apply {
                putExtra(EXTRA_PUSH_MESSAGE, pushMessage)
                putExtra(EXTRA_ACTON_TYPE, TYPE_CANCEL)
                putExtra(EXTRA_DETAILS, details)
            }

            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        fun getActionPendingIntent(
            context: Context,
            pushMessage: PushMessage,
            action: Action,
            notificationId: Int? = null,
            requestCode: Int
        ): PendingIntent {
            val intent = Intent(context, NotificationActionBroadcast::class.java).apply {
                // A distinct action string makes intents for different buttons unequal, so they
                // get separate PendingIntents instead of overwriting each other's extras.
                this.action = "action-${action.type}-${action.url}"

                // Put only when given, so the receiver can cancel that exact notification.
                notificationId?.also { putExtra(EXTRA_NOTIFICATION_ID, it) }
                putExtra(EXTRA_ACTION, action)
                putExtra(EXTRA_ACTON_TYPE, TYPE_ACTION)
                putExtra(EXTRA_PUSH_MESSAGE, pushMessage)
            }

            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        private const val TYPE_ACTION = "pl.quamerio.push.fcm.type-action"
        private const val TYPE_CANCEL = "pl.quamerio.push.fcm.type-cancel"

        private const val EXTRA_ACTON_TYPE = "pl.quamerio.push.fcm.extra-action-type"
        const val EXTRA_PUSH_MESSAGE = "pl.quamerio.push.fcm.extra-push-message"
        const val EXTRA_NOTIFICATION_ID = "pl.quamerio.push.fcm.extra-notification-id"
        const val EXTRA_ACTION = "pl.quamerio.push.fcm.extra-action"
        private const val EXTRA_DETAILS = "pl.quamerio.push.fcm.extra-details"
    }
}
