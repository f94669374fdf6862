/*
 * Builds the Google Play link to this app from the market scheme and the application id.
 */
package pl.evtario.pizzahut.repository

import android.content.Intent
import android.net.Uri
import pl.evtario.pizzahut.BuildConfig

class StoreRepositoryGoogle : StoreRepository {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an activity.
     */
    override fun getStoreIntent(): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${BuildConfig.APPLICATION_ID}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
