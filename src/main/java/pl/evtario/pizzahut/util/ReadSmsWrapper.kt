package pl.evtario.pizzahut.util

import android.content.IntentFilter
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.phone.SmsRetriever
import timber.log.Timber

/**
 * Starts the SMS Retriever and, once it runs, registers the receiver on the activity; the caller
 * unregisters it after onSmsReceiverRegistered was called.
 */
abstract class ReadSmsWrapper {

    abstract fun onSmsReceiverRegistered()

    fun start(activity: FragmentActivity, receiver: SmsBroadcastReceiver) {
        SmsRetriever.getClient(activity).startSmsRetriever()
            .addOnSuccessListener {
                activity.registerReceiver(receiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
                onSmsReceiverRegistered()
            }
            .addOnFailureListener { Timber.e(it, "sms retriever not started") }
    }
}
