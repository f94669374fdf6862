/*
 * Each click builds a fresh dialog observable and subscription, and bindToLifecycle(fragment) ends
 * that subscription along with the fragment's lifecycle.
 */
package pl.evtario.pizzahut.ui.basket

import android.view.View
import android.widget.Button
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.ObservableDialogs

/**
 * Asks before clearing the basket; the answer goes to ClearBasketConsumer, which receives the
 * fragment.
 */
class BasketCancelClickListener(
        val fragment:BasketSummaryFragment
):View.OnClickListener {
    override fun onClick(v:View) {
        // view!! throws if the fragment has no view yet or no longer has one, and the cancel
        // button is read only for its Context.
        fragment.view!!.findViewById<Button>(R.id.basketScreenCancel)
                .context
                .let {ObservableDialogs.dialogYesNo(it, message = fragment.getString(R.string.clear_basket_prompt))}
                .bindToLifecycle(fragment)
                .subscribe(ClearBasketConsumer(fragment))
    }
}
