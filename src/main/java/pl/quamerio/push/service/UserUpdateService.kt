/*
 * Sends a user update for the stored FCM token on a JobIntentService worker thread and logs
 * whether the repository call succeeded. enqueueRequest carries no extras, so all input comes from
 * FcmTokenManager.
 */
package pl.quamerio.push.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.runBlocking
import pl.quamerio.push.Logger
import pl.quamerio.push.di.QuamerioModule
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.service.model.User

class UserUpdateService : JobIntentService() {

    companion object {
        private const val USER_UPDATE_JOB_ID = 4000

        fun enqueueRequest(
            context: Context
        ) {
            enqueueWork(
                context,
                UserUpdateService::class.java,
                USER_UPDATE_JOB_ID,
                Intent(context, UserUpdateService::class.java)
            )
        }
    }

    override fun onHandleWork(intent: Intent) {
        runBlocking {
            val token = FcmTokenManager.get()

            // A null or blank stored token ends the job with no request and no log.
            if (token.isNullOrBlank()) {
                return@runBlocking
            }

            // The User is built with its default values, and this job adds no data of its own.
            val user = User()

            val userUpdate = QuamerioModule.pushRepository.updateUserData(token, user)

            if (userUpdate.isSuccess()) {
                Logger.info("User updated successfully")
            } else {
                Logger.error("User cannot be updated, please check your connection")
            }
        }
    }

}
