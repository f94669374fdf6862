package pl.evtario.pizzahut.ui.order

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import io.reactivex.functions.Consumer

/**
 * A yes from the rate dialog opens the app's store page; cancel or dismiss does nothing.
 */
class RateDialogConsumer(val statusFragment: OrderStatusFragment) : Consumer<Boolean> {
    override fun accept(rate: Boolean) {
        if (rate) {
            val context = statusFragment.context ?: return
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
            } catch (e: ActivityNotFoundException) {
                // No store app on the device: the store page opens in the browser instead.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")))
            }
        }
    }
}
