// Stand-in for play-services-auth's SMS Retriever client: starts a wait for the app's SMS.
package com.google.android.gms.auth.api.phone

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class SmsRetrieverClient internal constructor(context: Context) {

    private val context = context.applicationContext

    /**
     * Starts waiting for an SMS. Nothing delivers one here, so after five minutes the app gets
     * [SmsRetriever.SMS_RETRIEVED_ACTION] with a TIMEOUT status.
     */
    fun startSmsRetriever(): Task<Void> {
        Handler(Looper.getMainLooper()).postDelayed({
            context.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .setPackage(context.packageName)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.TIMEOUT)))
        }, TIMEOUT_MILLIS)
        // The task is already successful when returned, whereas the library's task completes only
        // once the retriever has started.
        return Tasks.forResult(null)
    }

    private companion object {
        const val TIMEOUT_MILLIS = 5 * 60 * 1000L
    }
}
