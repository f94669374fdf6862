/*
 * Acts on the rate dialog's answer for the order status screen, and looks up the store intent
 * through Koin only when it is needed.
 */
package pl.evtario.pizzahut.ui.order

import android.widget.Toast
import io.reactivex.functions.Consumer
import org.koin.android.ext.android.inject
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.repository.StoreRepository

/**
 * A yes from the rate dialog opens the app's page in the store; cancel or dismiss does nothing.
 */
class RateDialogConsumer(val statusFragment: OrderStatusFragment) : Consumer<Boolean> {

    /**
     * Lazy Koin injection through the fragment, so the repository is looked up on the first yes,
     * not when the consumer is built.
     */
    private val storeRepository by statusFragment.inject<StoreRepository>()

    override fun accept(rate: Boolean) {
        if (rate) {
            try {
                statusFragment.startActivity(storeRepository.getStoreIntent())
            } catch (e: Exception) {
                // Covers devices with no app that can open the store page.
                Toast.makeText(statusFragment.context, R.string.error_unknown, Toast.LENGTH_LONG).show()
            }
        }
    }
}
