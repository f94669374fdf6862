package pl.quamerio.push.lifecycle

import android.app.Activity
import pl.quamerio.push.fcm.PushMessage

/**
 * Base interface for handling in-app Pushes. You can implement it by yourself or extend [DefaultInAppPushHandler].
 *
 * @see DefaultInAppPushHandler
 */
interface InAppPushHandler {

    /**
     * Base method for handling the last [PushMessage].
     *
     * @param pushMessage the last [PushMessage] to handle.
     */
    fun handleLastPush(activity: Activity, pushMessage: PushMessage)
}
