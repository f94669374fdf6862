/*
 * Starts listening for one verification SMS: the retriever task starts first, and only when it
 * succeeds is the receiver registered and the subclass notified. On failure only a log entry is
 * written and onSmsReceiverRegistered is never called.
 */
package pl.evtario.pizzahut.util

import android.content.Context
import android.content.IntentFilter
import android.os.Build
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
                val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
                // The broadcast comes from Play services, another app, so the receiver is exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    // The three-argument overload exists only from API 33, hence the plain call
                    // here.
                    activity.registerReceiver(receiver, filter)
                }
                onSmsReceiverRegistered()
            }
            .addOnFailureListener { Timber.e(it, "sms retriever not started") }
    }
}
