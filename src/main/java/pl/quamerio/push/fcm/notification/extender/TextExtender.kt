/*
 * Gives the notification an expandable big-text style when the message has expand text, and leaves
 * the builder unchanged otherwise. ImageExtender runs after this and replaces the style when an
 * image loads.
 */
package pl.quamerio.push.fcm.notification.extender

import androidx.core.app.NotificationCompat
import pl.quamerio.push.fcm.PushMessage

internal class TextExtender(
    private val pushMessage: PushMessage
) : NotificationCompat.Extender {
    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        pushMessage.expandText?.let { expand_text ->
            builder.setStyle(
                NotificationCompat
                    .BigTextStyle()
                    .bigText(expand_text)
            )
        }

        return builder
    }
}
