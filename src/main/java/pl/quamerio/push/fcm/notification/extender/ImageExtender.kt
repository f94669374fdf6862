/*
 * Adds pictures to the notification. It sets a big-picture style from image and a large icon from
 * largeIcon, both loaded through getIcon. It also sets a small icon looked up among the drawable
 * resources by name.
 */
package pl.quamerio.push.fcm.notification.extender

import android.content.Context
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import pl.quamerio.push.extension.getDrawableResourceIdByName
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.media.getIcon

internal class ImageExtender(
    private val context: Context,
    private val pushMessage: PushMessage
) : NotificationCompat.Extender {
    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        // runBlocking holds the calling thread until both loads finish, so the builder is complete
        // when extend returns. The loads themselves run on the Default dispatcher. A null bitmap
        // leaves the builder unchanged.
        runBlocking {
            pushMessage.image?.let {
                withContext(Dispatchers.Default) {
                    getIcon(it)
                }?.let { bitmap ->
                    builder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                    )
                }
            }

            pushMessage.largeIcon?.let {
                withContext(Dispatchers.Default) {
                    getIcon(it)
                }?.let { bitmap ->
                    builder.setLargeIcon(bitmap)
                }
            }
        }

        // A name that does not resolve keeps the default small icon that NotificationCreator set.
        pushMessage.smallIcon?.let {
            context.getDrawableResourceIdByName(it)?.let { resourceId ->
                builder.setSmallIcon(resourceId)
            }
        }

        return builder
    }
}
