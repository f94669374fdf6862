/*
 * Adds one button to the notification for each configured action. Each button gets a broadcast
 * PendingIntent that carries the push message, the action and the notification id.
 */
package pl.quamerio.push.fcm.notification.extender

import android.content.Context
import androidx.core.app.NotificationCompat
import java.security.SecureRandom
import pl.quamerio.push.R
import pl.quamerio.push.extension.getDrawableResourceIdByName
import pl.quamerio.push.fcm.NotificationActionBroadcast
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.fcm.action.Action

internal class ActionsExtender(
    private val context: Context,
    private val notificationId: Int,
    private val pushMessage: PushMessage
) : NotificationCompat.Extender {
    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        // Buttons are read only when the payload has the action_buttons key. Buttons with blank or
        // missing text add nothing, and neither do buttons without an action, so the notification
        // can show fewer buttons than were configured.
        if (pushMessage.has("action_buttons")) {
            pushMessage.actions?.actionButton
                ?.filter { !it.text.isNullOrBlank() }
                ?.map {
                    it.action?.let { action: Action ->
                        val notificationActionIcon =
                            if (it.icon != null) context.getDrawableResourceIdByName(it.icon)
                                ?: R.drawable.quamerio_default_icon
                            else R.drawable.quamerio_default_icon

                        // The icon falls back to the default icon both when no icon is named and
                        // when the named drawable cannot be resolved. Each button gets its own
                        // random request code.
                        builder.addAction(
                            notificationActionIcon, it.getText(context),
                            NotificationActionBroadcast
                                .getActionPendingIntent(
                                    context,
                                    pushMessage,
                                    action,
                                    notificationId,
                                    SecureRandom().nextInt()
                                )
                        )
                    }
                }
        }

        return builder
    }
}
