/*
 * Receives Firebase Cloud Messaging callbacks for the app. A refreshed token only queues a device
 * registration request. An incoming message is turned into a PushMessage by QuamerioNotification;
 * when that yields a value, the message is passed back to QuamerioNotification for handling and
 * then broadcast under PUSH_ACTION.
 */
package pl.quamerio.push.fcm

import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import pl.quamerio.push.fcm.notification.QuamerioNotification
import pl.quamerio.push.service.RegisterDeviceService

class QuamerioFirebaseMessagingService : FirebaseMessagingService(), PushReceiver {

  companion object {
    const val PUSH_ACTION = "pl.quamerio.push.fcm.PUSH_ACTION"
    const val EXTRA_PUSH_MESSAGE = "pl.quamerio.push.fcm.EXTRA_PUSH_MESSAGE"
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)

    RegisterDeviceService.enqueueRequest(applicationContext)
  }

  override fun onMessageReceived(message: RemoteMessage) {
    super.onMessageReceived(message)

    val pushMessage: PushMessage? = QuamerioNotification.providePushMessage(message)

    pushMessage?.let {
      onPushMessageReceived(it)
      sendBroadcast(it)
    }
  }

  override fun onPushMessageReceived(pushMessage: PushMessage) {
    QuamerioNotification.handlePushMessage(applicationContext, pushMessage)
  }

  private fun sendBroadcast(pushMessage: PushMessage) {
    val intent = Intent()
    intent.action = PUSH_ACTION
    // Setting the package limits delivery to receivers inside this app, which must filter on
    // PUSH_ACTION and read EXTRA_PUSH_MESSAGE.
    intent.setPackage(packageName)
    intent.putExtra(EXTRA_PUSH_MESSAGE, pushMessage)
    sendBroadcast(intent)
  }
}
