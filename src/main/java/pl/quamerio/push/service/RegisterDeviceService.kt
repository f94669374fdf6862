/*
 * Registers this device's FCM token with the push backend only when it is needed. enqueueRequest
 * queues a job that carries a force flag. onHandleWork compares the current token and app version
 * code with the token held by FcmTokenManager and the version saved in PreferencesManager. When
 * registration is due it posts a Device, and on success it stores the token and version and
 * broadcasts ACTION_DEVICE_REGISTERED.
 */
package pl.quamerio.push.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.runBlocking
import pl.quamerio.push.Logger
import pl.quamerio.push.di.QuamerioModule
import pl.quamerio.push.extension.versionCode
import pl.quamerio.push.manager.PreferencesManager
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.provider.FirebaseTokenProvider
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.provider.UuidProvider

/**
 * Service used to push device token to Quamerio API
 *
 */

internal class RegisterDeviceService : JobIntentService() {

    companion object {
        const val EXTRA_REGISTERED_TOKEN = "pl.quamerio.push.EXTRA_REGISTERED_TOKEN"
        const val ACTION_DEVICE_REGISTERED = "pl.quamerio.push.ACTION_DEVICE_REGISTERED"
        private const val REGISTER_DEVICE_JOB_ID = 2000
        private const val EXTRA_FORCE = "pl.quamerio.push.service.EXTRA-FORCE"

        fun enqueueRequest(context: Context, force: Boolean = false) {
            enqueueWork(
                context,
                RegisterDeviceService::class.java,
                REGISTER_DEVICE_JOB_ID,
                Intent(
                    context,
                    RegisterDeviceService::class.java
                ).apply {
                    putExtra(EXTRA_FORCE, force)
                }
            )
        }

    }

    override fun onHandleWork(intent: Intent) {
        // With force set, registration happens whenever a token exists, even if the token and
        // version are unchanged.
        val force = intent.getBooleanExtra(EXTRA_FORCE, false)
        runBlocking {

            // check for project id
            val projectId = QuamerioIdProvider.fcmProjectId ?: return@runBlocking

            // check for app version code
            val versionCode =
                applicationContext.versionCode()
            // This is null until the first successful registration stores it, which makes the
            // check below go on to registration.
            val lastVersionCode =
                PreferencesManager.getLong(
                    "prefs-key-last-version-code"
                )

            // app id
            val appId = QuamerioIdProvider.quamerioAppId

            // check for token from firebase
            val token = FirebaseTokenProvider.getFcmToken(projectId)

            // previously stored token
            val oldToken = FcmTokenManager.get()

            // && binds tighter than ||, so the job stops when there is no token, or when the token
            // is not new, force is off and the stored version equals the current one. For example,
            // an unchanged token with force false, stored 42 and current 42 is skipped, while
            // current 43 registers again.
            if (token == null || (!FcmTokenManager.isNewToken(token) && !force)
                && lastVersionCode != null && versionCode == lastVersionCode
            ) {
                return@runBlocking
            }

            val devicePost = pl.quamerio.push.service.model.Device(
                registrationId = token,
                appId = appId,
                userId = UuidProvider.provideUuid(applicationContext)
            )
            // The previous token is sent as oldRegistrationId only when one was stored and it
            // differs from the current one.
            if (!oldToken.isNullOrEmpty() && token != oldToken) {
                devicePost.oldRegistrationId = oldToken
            }


            val registrationResult = QuamerioModule.pushRepository
                .registerDevice(devicePost)

            // The token and version are saved only on success, so after a failure the same check
            // passes again on the next run.
            if (registrationResult.isSuccess()) {
                FcmTokenManager.put(token)
                PreferencesManager.put(
                    "prefs-key-last-version-code",
                    applicationContext.versionCode()
                )
                sendDeviceRegisteredBroadcast(token)
            } else {
                Logger.error("Device cannot be registered, please check your connection and credential keys")
            }
        }
    }

    private fun sendDeviceRegisteredBroadcast(token: String) {
        val intent = Intent()
        intent.action = ACTION_DEVICE_REGISTERED
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(packageName)
        intent.putExtra(EXTRA_REGISTERED_TOKEN, token)
        sendBroadcast(intent)
    }

}
