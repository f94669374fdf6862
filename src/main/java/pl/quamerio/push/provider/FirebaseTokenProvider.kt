/*
 * Fetches the FCM registration token for a sender id from the default Firebase app, turning each
 * failure case into a logged null result.
 */
package pl.quamerio.push.provider

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import java.io.IOException
import pl.quamerio.push.Logger

object FirebaseTokenProvider {
    fun getFcmToken(fcmProjectId: String): String? {
        return try {
            var token: String? = null
            val firebaseApp = FirebaseApp.getInstance()
            if (firebaseApp != null) {
                val instanceId = FirebaseInstanceId.getInstance(firebaseApp!!)
                // This call blocks for network access and can throw IOException, which is caught
                // below.
                token = instanceId.getToken(fcmProjectId, "FCM")
                // An empty token is normalized to null, so callers only need a null check.
                if (token.isNullOrEmpty()) {
                    Logger.error("Token cannot be fetched")
                    token = null
                } else {
                    Logger.info("FCM token: $token")
                }
            } else {
                Logger.error("Firebase instance has not been initialized")
            }
            token
        } catch (ex: IllegalStateException) {
            Logger.error("Firebase has not been initialized - use official docs to configure -> https://firebase.google.com/docs/android/setup")
            null
        } catch (ex: IOException) {
            Logger.error("Token cannot be fetched due to failed or interrupted I/O operation")
            null
        }
    }
}
