// Stand-in for play-services-auth's SMS Retriever: on a device without Play services no SMS reaches it, so each start ends in a timeout broadcast.
package com.google.android.gms.auth.api.phone

import android.app.Activity

object SmsRetriever {
    /** Broadcast to the app with [EXTRA_STATUS] and, on success, [EXTRA_SMS_MESSAGE]. */
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"

    @JvmStatic
    fun getClient(activity: Activity) = SmsRetrieverClient(activity)
}
