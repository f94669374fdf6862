/*
 * Reports what happened to one push notification without blocking the caller. enqueueRequest packs
 * the push id, status, time, action id and details into Intent extras and queues them under a
 * fixed job id. onHandleWork later reads them back on the JobIntentService worker thread, adds the
 * FCM token for the configured project and passes a Status model to the push repository.
 * runBlocking holds that thread until the repository call returns.
 */
package pl.quamerio.push.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.runBlocking
import pl.quamerio.push.di.QuamerioModule
import pl.quamerio.push.provider.FirebaseTokenProvider
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.service.model.Device
import pl.quamerio.push.service.model.Status

/**
 * Background job that reports a push status for one notification to the Quamerio API through
 * JobIntentService, so the report runs off the main thread.
 */
internal class PushStatusService : JobIntentService() {

    companion object {

        const val DETAILS_NOTIFICATION_CLICK_ACTION = "NOTIFICATION_CLICK_ACTION"
        const val DETAILS_NOTIFICATION_SWIPE_ACTION = "NOTIFICATION_SWIPE_ACTION"
        const val DETAILS_DIALOG_DISMISS_ACTION = "DIALOG_DISMISS_ACTION"

        /**
         * One job id serves all status reports, since JobIntentService expects the same id each
         * time work for this class is enqueued.
         */
        private const val PUSH_STATUS_JOB_ID = 1000
        private const val EXTRA_PUSH_ID = "quamerio-extra-push-id"
        private const val EXTRA_STATUS = "quamerio-extra-status"
        private const val EXTRA_OCCURRED_AT = "quamerio-extra-occurred-at"
        private const val EXTRA_DETAILS = "quamerio-extra-details"
        private const val EXTRA_ACTION_ID = "quamerio-extra-action-id"

        fun enqueueRequest(
            context: Context,
            pushId: String,
            status: Status.ReportPushStatus,
            occurredAt: Long,
            actionId: String? = null,
            details: String? = null
        ) {
            enqueueWork(
                context,
                PushStatusService::class.java,
                PUSH_STATUS_JOB_ID,
                Intent(context,
                    PushStatusService::class.java).apply {
                    putExtra(EXTRA_PUSH_ID, pushId)
                    // onHandleWork reads this back with getSerializableExtra and a cast, so this
                    // extra must keep that type.
                    putExtra(EXTRA_STATUS, status)
                    putExtra(EXTRA_OCCURRED_AT, occurredAt)
                    putExtra(EXTRA_DETAILS, details)
                    putExtra(EXTRA_ACTION_ID, actionId)
                }
            )
        }
    }

    override fun onHandleWork(intent: Intent) {
        runBlocking {

            // Without a project id no token can be fetched, so the report is dropped.
            val projectId = QuamerioIdProvider.fcmProjectId ?: return@runBlocking null

            val token = FirebaseTokenProvider.getFcmToken(projectId) ?: return@runBlocking null

            val pushId = intent.getStringExtra(EXTRA_PUSH_ID)

            // The fallback is seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
            // enqueueRequest always sets this extra, so callers are expected to pass seconds as
            // well.
            val occurredAt = intent.getLongExtra(EXTRA_OCCURRED_AT,
                System.currentTimeMillis() / 1000
            )

            val status = intent.getSerializableExtra(EXTRA_STATUS) as Status.ReportPushStatus

            // Details and action id are null when enqueueRequest was called without them.
            val details = intent.getStringExtra(EXTRA_DETAILS)

            val pushActionId = intent.getStringExtra(EXTRA_ACTION_ID)

            val statusModel = Status(
                id = pushId,
                status = status,
                type = Device.Type.ANDROID,
                registrationId = token,
                occurredAt = occurredAt,
                actionId = pushActionId,
                details = details
            )

            // The repository result is not checked here.
            QuamerioModule.pushRepository.pushStatus(statusModel)


        }
    }

}
