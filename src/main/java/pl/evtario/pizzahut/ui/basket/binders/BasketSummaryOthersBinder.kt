/*
 * Binds the basket row that holds the takeaway code, showing its label and input only when the
 * item requires a code and switching to the express label and hint when the item is express. A
 * bind with no payloads sets up the whole row, including the text watcher that reports each edit
 * through the constructor callback. A bind with payloads only copies the model's code into the
 * input when the two differ. The watcher is kept in the input's tag, so each full bind can detach
 * the watcher left by the previous one.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.hftopfo.genericadapter.GenericViewBinder
import kotlinx.android.synthetic.main.list_item_basket_others.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemOthers
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.getTextString
import pl.evtario.pizzahut.util.isNullOrEmpty
import pl.evtario.pizzahut.util.setTextString

class BasketSummaryOthersBinder(onTakeawayCodeEdited: (String) -> Unit) :
    GenericViewBinder<BasketScreenItemOthers>(
        layoutId = R.layout.list_item_basket_others,
        dataClass = BasketScreenItemOthers::class,
        bindViewWithPayloads = { data, payloads ->
            if (payloads.isNullOrEmpty()) {
                // GONE rather than INVISIBLE, so a row that needs no code takes no space for the
                // hidden label and input.
                val visibility = if (data.requiresTakeawayCode) View.VISIBLE else View.GONE
                itemView.apply {
                    basketTakeawayCodeLabel.visibility = visibility
                    basketTakeawayCodeInput.visibility = visibility
                    // A null code shows as an empty field.
                    basketTakeawayCodeInput.setTextString(data.currentTakeawayCode ?: "")
                    if (data.isExpress) {
                        basketTakeawayCodeLabel.text = getString(R.string.basket_takeaway_code_label_express)
                        basketTakeawayCodeInput.hint = getString(R.string.basket_takeaway_hint_express)
                    }
                    (basketTakeawayCodeInput.tag as? TextWatcher)?.let {
                        basketTakeawayCodeInput.removeTextChangedListener(it)
                    }
                    val watcher = object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // Reports the full current text after every change, with a null
                            // editable reported as an empty string.
                            onTakeawayCodeEdited.invoke(s?.toString() ?: "")
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }
                    }
                    // Stored here so the next full bind of this view can find and remove it.
                    basketTakeawayCodeInput.tag = watcher
                    basketTakeawayCodeInput.addTextChangedListener(watcher)
                }
            } else {
                // Partial update: only refresh the input when its text differs from the model
                if (data.currentTakeawayCode != itemView.basketTakeawayCodeInput.getTextString()) {
                    // The comparison leaves the field untouched when it already matches the model,
                    // for example after the user's own edit came back as the new code; setting
                    // text here triggers the attached watcher, which passes the new code to the
                    // callback.
                    itemView.basketTakeawayCodeInput.setTextString(data.currentTakeawayCode ?: "")
                }
            }
        }
    )
