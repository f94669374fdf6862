/*
 * Binds BasketScreenItemCarNo rows. A full bind sets visibility from requiresCarNo, loads
 * currentCarNo and attaches a watcher that reports each edit to onCarNoEdited. A payload bind only
 * brings the field's text in line with currentCarNo.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hftopfo.genericadapter.GenericViewBinder
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.getTextString
import pl.evtario.pizzahut.util.isNullOrEmpty
import pl.evtario.pizzahut.util.setTextString

class BasketSummaryCarNoBinder(
        onCarNoEdited:(String)->Unit
):GenericViewBinder<BasketScreenItemCarNo>(
        R.layout.list_item_basket_car_no,
        BasketScreenItemCarNo::class,
        onBindWithPayloads = {view, data, payloads ->
            // Full bind without payloads; with payloads only the text is refreshed when it changed
            when(payloads.isNullOrEmpty()) {
                true -> {
                    // GONE also removes the space taken by the label and the field when no car
                    // number is required.
                    val visibility = if(data.requiresCarNo) View.VISIBLE else View.GONE
                    view.itemView.run {
                        findViewById<TextView>(R.id.basketTakeawayCodeLabel).visibility = visibility
                        findViewById<EditText>(R.id.basketTakeawayCarNo).also {
                            it.visibility = visibility
                            (it.tag as? TextWatcher)?.let { watcher -> it.removeTextChangedListener(watcher) }
                            // At this point the old watcher is gone and the new one is not yet
                            // added, so loading currentCarNo here is not reported to
                            // onCarNoEdited.
                            it.setTextString("")
                            it.append(data.currentCarNo)
                            // Each full bind's watcher replaces the previous one, kept in the tag, so
                            // a recycled view calls onCarNoEdited once per edit.
                            it.addTextChangedListener(object:TextWatcher {
                                // A null Editable is reported as an empty string.
                                override fun afterTextChanged(s:Editable?) = onCarNoEdited(s?.toString() ?: "")
                                override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {}
                                override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {}
                            }.also { watcher -> it.tag = watcher })
                        }
                    }
                }
                false -> {
                    with(view.itemView.findViewById<EditText>(R.id.basketTakeawayCarNo)) {
                        // The rewrite is skipped when the text already matches, e.g. field "AB1"
                        // and currentCarNo "AB1". Otherwise the watcher from the full bind is
                        // still attached, so the append reports currentCarNo to onCarNoEdited.
                        if(data.currentCarNo != this.getTextString()) {
                            setTextString("")
                            append(data.currentCarNo)
                        }
                    }
                }
            }
        }
)
