/*
 * Builds the notification for one push message. create fills a NotificationCompat.Builder with
 * title, body, lock-screen visibility and click and swipe intents, then passes it through the
 * action, text, image and sound extenders in that order. On Android O and later it also registers
 * the default channel that the builder points at. The caller builds and posts the result, and by
 * then the channel already exists because create registers it before returning.
 */
package pl.quamerio.push.fcm.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import java.security.SecureRandom
import pl.quamerio.push.R
import pl.quamerio.push.extension.toEnumOrDefault
import pl.quamerio.push.fcm.NotificationActionBroadcast
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.fcm.notification.extender.ActionsExtender
import pl.quamerio.push.fcm.notification.extender.ImageExtender
import pl.quamerio.push.fcm.notification.extender.SoundExtender
import pl.quamerio.push.fcm.notification.extender.TextExtender
import pl.quamerio.push.service.model.Visibility

internal class NotificationCreator {
    companion object {
        /**
         * The builder and createDefaultChannel both use this id, so the channel the notification
         * names is the one that gets registered.
         */
        private const val DEFAULT_NOTIFICATION_CHANNEL_ID =
            "pl.quamerio.push.default_channel_id"

        /**
         * notificationId is only handed to ActionsExtender, where it goes into the action intents.
         * Extender order matters: TextExtender and ImageExtender both call setStyle, so a message
         * with both expand text and a loadable image ends up with BigPictureStyle. The click and
         * swipe intents each get a fresh SecureRandom request code, so they are not matched to
         * each other by request code.
         */
        fun create(
            context: Context,
            notificationId: Int,
            pushMessage: PushMessage
        ): NotificationCompat.Builder = NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL_ID)
            .setChannelId(DEFAULT_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.quamerio_default_icon)
            .setContentTitle(pushMessage.title)
            .setContentText(pushMessage.body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVisibility(
                Visibility::class.java.toEnumOrDefault(
                    pushMessage.lockScreenVisibility, Visibility.PUBLIC
                ).androidValue
            )
            .extend(ActionsExtender(context, notificationId, pushMessage))
            .extend(TextExtender(pushMessage))
            .extend(ImageExtender(context, pushMessage))
            .extend(SoundExtender(context, pushMessage))
            .setDeleteIntent(
                NotificationActionBroadcast
                    .getCancelPendingIntent(
                        context,
                        pushMessage,
                        SecureRandom().nextInt(),
                        "NOTIFICATION_SWIPE_ACTION"
                    )
            )
            .setContentIntent(
                NotificationActionBroadcast
                    .getPendingIntent(
                        context,
                        pushMessage,
                        SecureRandom().nextInt(),
                        "NOTIFICATION_CLICK_ACTION"
                    )
            )
            .also {
                // Runs after the builder is fully configured but before create returns.
                // NotificationChannel exists only from O, as the RequiresApi annotation on
                // createDefaultChannel marks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createDefaultChannel(context)
                }
            }

        @RequiresApi(api = Build.VERSION_CODES.O)
        private fun createDefaultChannel(context: Context) {
            val name = context.getString(R.string.quamerio_default_channel_name)
            val descriptionText = context.getString(R.string.quamerio_default_channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Calling createNotificationChannel again with the same id does not add a second
            // channel, so repeating this for every notification keeps a single default channel.
            val channel = NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }

            // Register the channel with the system
            val notificationManager: NotificationManager? = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // The as? cast and ?. call mean that a missing NotificationManager skips registration
            // without an error.
            notificationManager?.createNotificationChannel(channel)
        }
    }
}
