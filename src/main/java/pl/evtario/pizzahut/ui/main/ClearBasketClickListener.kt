/*
 * Handles a click on the clear-basket control. If the view model says confirmation is needed, it
 * shows a yes/no dialog and passes the answer to ClearBasketDialogConsumer; otherwise it reorders
 * at once.
 */
package pl.evtario.pizzahut.ui.main

import android.view.View
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.ObservableDialogs

class ClearBasketClickListener(val fragment: MainFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.viewModel.shouldShowClearBasketDialog()) {
            // The dialog stream ends when the fragment reaches ON_STOP, so an answer given after
            // that never triggers a reorder.
            ObservableDialogs
                .dialogYesNo(
                    v.context,
                    fragment.getString(R.string.pizzahut),
                    fragment.getString(R.string.basket_clear_message),
                    fragment.getString(R.string.ok),
                    fragment.getString(R.string.cancel)
                )
                .bindUntilEvent(fragment, Lifecycle.Event.ON_STOP)
                .subscribe(ClearBasketDialogConsumer(this))
        } else {
            fragment.reorder()
        }
    }
}
