/*
 * Handles the parking button on the order status screen by sending the parking message for the
 * shown order through the fragment's view model. The loading layout is shown before the request
 * and hidden on success and on failure alike, and the subscription is dropped when the fragment
 * stops.
 */
package pl.evtario.pizzahut.ui.order

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.view.LoadingLayout

/**
 * "On the parking lot": tells the restaurant that the customer waits outside for the order; once
 * the message is sent the parking panel is hidden, on failure an error dialog is shown.
 */
class ParkingClickListener(val statusFragment: OrderStatusFragment, val dataLce: Lce<ViewOrderData>) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Without an order uuid there is nothing to send, so the click does nothing.
        val uuid = dataLce.data?.uuid ?: return
        // Looked up at click time from the fragment's current view.
        val loadingLayout = statusFragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout)
        loadingLayout.showLoading()
        statusFragment.viewModel.sendOnParkingMessage(uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindUntilEvent(statusFragment, Lifecycle.Event.ON_STOP)
            .subscribe({
                loadingLayout.hideLoading()
                statusFragment.requireView().findViewById<ConstraintLayout>(R.id.onParkingStatusContainer).visibility = View.GONE
            }, {
                loadingLayout.hideLoading()
                // Subscribing is what shows the dialog; its result is not used.
                ObservableDialogs.dialogOkError(v.context, message = statusFragment.getString(R.string.error_unknown))
                    .subscribe()
            })
    }
}
