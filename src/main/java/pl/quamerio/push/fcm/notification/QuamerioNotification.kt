/*
 * Entry point for received push data. providePushMessage turns a RemoteMessage into a PushMessage
 * only when its data carries both the id and title keys. handlePushMessage reports the message as
 * received, then posts a notification unless the message is marked silent.
 */
package pl.quamerio.push.fcm.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import pl.quamerio.push.Logger
import pl.quamerio.push.fcm.PushMessage
import pl.quamerio.push.service.PushStatusService
import pl.quamerio.push.service.model.Status

internal class QuamerioNotification {
    companion object {
        /**
         * Every message without an id posts under this one id, so such messages replace one
         * another.
         */
        const val DEFAULT_NOTIFICATION_ID = 0x00

        fun handlePushMessage(context: Context, pushMessage: PushMessage) {
            Logger.info(pushMessage.toString())
            updatePushStatus(context, pushMessage)
            // Only an explicit true for silent suppresses the notification; null and false both
            // show it. The received status is reported in every case.
            if (pushMessage.silent == null || pushMessage.silent == false) {
                showNotification(context, pushMessage)
            }
        }

        fun providePushMessage(remoteMessage: RemoteMessage?): PushMessage? {
            if (canHandleRemoteMessage(remoteMessage) && remoteMessage?.data != null) {
                return PushMessage(remoteMessage.data)
            }
            return null
        }

        private fun canHandleRemoteMessage(remoteMessage: RemoteMessage?) = remoteMessage != null
                && remoteMessage.data != null && PushMessage(remoteMessage.data).let {
            it.has("id") && it.has("title")
        }

        private fun showNotification(context: Context, pushMessage: PushMessage) {
            val notificationManager = NotificationManagerCompat.from(context)
            // The same id string always gives the same hash, so a repeated message id replaces the
            // earlier notification instead of adding a new one.
            val id = pushMessage.id?.hashCode() ?: DEFAULT_NOTIFICATION_ID
            notificationManager.notify(
                id,
                NotificationCreator
                    .create(context, id, pushMessage)
                    .build()
            )
        }

        /**
         * The timestamp is sent in whole seconds, so 12345 ms becomes 12. A message without an id
         * enqueues no status request.
         */
        private fun updatePushStatus(context: Context, pushMessage: PushMessage) {
            pushMessage.id?.let {
                PushStatusService.enqueueRequest(
                    context,
                    it,
                    Status.ReportPushStatus.RECEIVED,
                    System.currentTimeMillis() / 1000
                )
            }
        }
    }
}
