// Stand-in for play-services-wallet's AutoResolveHelper: the result code of a failed payment-data request.
package com.google.android.gms.wallet

object AutoResolveHelper {
    /** Result code an activity receives when resolving the request failed. */
    const val RESULT_ERROR = 1
}
