/*
 * Subclasses get only the text of a successfully retrieved SMS; everything else ends in a debug
 * log or nothing.
 */
package pl.evtario.pizzahut.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import timber.log.Timber

/**
 * Receives the SMS Retriever broadcast and hands the message text on; a timeout or a failed
 * status delivers nothing.
 */
abstract class SmsBroadcastReceiver : BroadcastReceiver() {

    abstract fun onTextReceived(smsBody: String)

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        // A missing or non-Status extra gives null, which falls into the else branch and logs
        // null.
        val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
        when (status?.statusCode) {
            // A success without a message text delivers nothing.
            CommonStatusCodes.SUCCESS ->
                intent.extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE)?.let { onTextReceived(it) }
            else -> Timber.d("sms retriever status: ${status?.statusCode}")
        }
    }
}
