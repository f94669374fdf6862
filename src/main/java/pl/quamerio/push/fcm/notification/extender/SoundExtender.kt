/*
 * Sets the notification sound from a raw resource named by the message's sound field.
 */
package pl.quamerio.push.fcm.notification.extender

import android.content.Context
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import pl.quamerio.push.extension.getRawResourceUriByName
import pl.quamerio.push.fcm.PushMessage

internal class SoundExtender(
    private val context: Context,
    private val pushMessage: PushMessage
) : NotificationCompat.Extender {
    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        // Falls back to the system default notification sound when no sound is named and also when
        // the named raw resource cannot be resolved.
        builder.setSound(
            pushMessage.sound?.let { soundName ->
                context.getRawResourceUriByName(soundName)
            } ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        )

        return builder
    }
}
