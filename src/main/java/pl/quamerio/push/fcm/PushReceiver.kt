package pl.quamerio.push.fcm

/**
 * Implemented to receive each push message as it arrives.
 */
interface PushReceiver {
    /**
     * Handle push notification data.
     */
    fun onPushMessageReceived(pushMessage: PushMessage)
}
