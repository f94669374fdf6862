/*
 * Shows the last push as an AlertDialog over the activity and turns button presses or cancellation
 * into NotificationActionBroadcast pending intents. With no action buttons, the dialog offers OK,
 * plus Cancel when the push has a single action. Otherwise the first two action buttons fill the
 * negative and positive slots.
 */
package pl.quamerio.push.lifecycle

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import pl.quamerio.push.extension.isApplicationInForeground
import pl.quamerio.push.fcm.NotificationActionBroadcast
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.fcm.action.Action
import java.security.SecureRandom

/**
 * Default implementation of [InAppPushHandler]. It shows [AlertDialog] using activity as a context.
 * The [PushMessage] is displayed using a dialog with one or two action buttons.
 */
open class DefaultInAppPushHandler : InAppPushHandler {
    override fun handleLastPush(activity: Activity, pushMessage: PushMessage) {
        // Shows nothing if the activity is being destroyed or finishing, or if the app is not in
        // the foreground.
        if (!activity.isDestroyed && !activity.isFinishing && activity.isApplicationInForeground()) {
            showDialog(activity, pushMessage)
        }
    }

    private fun showDialog(activity: Activity, pushMessage: PushMessage) {

        val dialogBuilder = AlertDialog.Builder(activity)
            .setTitle(pushMessage.title)
            .setMessage(pushMessage.body)
            .setOnCancelListener { sendCancelActionIntent(activity, pushMessage) }

        // isNullOrEmpty is also true when actions is null, so this default OK/Cancel path covers
        // both a missing actions object and an empty list.
        if (pushMessage.actions?.actionButton.isNullOrEmpty()) {
            val action = pushMessage.action
            if (action != null) {
                dialogBuilder.setPositiveButton(android.R.string.ok) { _, _ ->
                    sendActionIntent(dialogBuilder.context, pushMessage, action)
                }
                dialogBuilder.setNegativeButton(android.R.string.cancel) { _, _ ->
                    sendCancelActionIntent(dialogBuilder.context, pushMessage)
                }
            } else {
                dialogBuilder.setPositiveButton(android.R.string.ok) { _, _ ->
                    sendCancelActionIntent(dialogBuilder.context, pushMessage)
                }
            }
        }

        // Button 0 takes the negative slot and button 1 the positive slot, and any further buttons
        // are not shown. A button without an action just closes the dialog.
        pushMessage.actions?.actionButton?.getOrNull(0)?.let { button ->
            dialogBuilder.setNegativeButton(button.text) { _, _ ->
                button.action?.let { action -> sendActionIntent(activity, pushMessage, action) }
            }
        }
        pushMessage.actions?.actionButton?.getOrNull(1)?.let { button ->
            dialogBuilder.setPositiveButton(button.text) { _, _ ->
                button.action?.let { action -> sendActionIntent(activity, pushMessage, action) }
            }
        }

        dialogBuilder.show()
    }

    /**
     * A new random request code for each send keeps each PendingIntent distinct, so an earlier one
     * for the same intent is not reused.
     */
    internal fun sendActionIntent(context: Context, pushMessage: PushMessage, action: Action) {
        NotificationActionBroadcast.getActionPendingIntent(
            context,
            pushMessage,
            action,
            requestCode = SecureRandom().nextInt()
        ).send()
    }

    internal fun sendCancelActionIntent(context: Context, pushMessage: PushMessage) {
        NotificationActionBroadcast.getCancelPendingIntent(
            context,
            pushMessage,
            SecureRandom().nextInt(),
            "DIALOG_DISMISS_ACTION"
        ).send()
    }
}
