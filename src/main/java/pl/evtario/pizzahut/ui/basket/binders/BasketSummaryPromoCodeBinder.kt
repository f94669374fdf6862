/*
 * Binds a promo-code row of the basket list and passes user actions to three callbacks. Edits go
 * to onPromoCodeEdited. The IME Done action, the Enter key and the submit button send the text to
 * onPromoCodeSubmit. A tap on a locked field calls onPromoCodeCanceled. A full bind (no payloads)
 * sets labels, text and listeners; a PayloadPromoCode bind only resyncs text that differs. Both
 * paths then set focusability from promoCodeApplied, move the cursor to the end and may show the
 * submit button.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.hftopfo.genericadapter.GenericViewBinder

import kotlinx.android.synthetic.main.list_item_basket_promo_code.view.*

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.BasketDiffCallback
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemPromoCode
import pl.evtario.pizzahut.util.getString
import pl.evtario.pizzahut.util.getTextString
import pl.evtario.pizzahut.util.hideKeyboard
import pl.evtario.pizzahut.util.isNullOrEmpty
import pl.evtario.pizzahut.util.setTextString

/**
 * The callbacks are only invoked from listeners attached during a full bind, so each row instance
 * calls them with the data from its most recent full bind.
 */
class BasketSummaryPromoCodeBinder(
    onPromoCodeEdited: (String) -> Unit,
    onPromoCodeSubmit: (String) -> Unit,
    onPromoCodeCanceled: () -> Unit
) :
    GenericViewBinder<BasketScreenItemPromoCode>(R.layout.list_item_basket_promo_code,
        BasketScreenItemPromoCode::class,
        onBindWithPayloads = { holder, data, payloads ->
            if (payloads.isNullOrEmpty()) {
                // Only express items replace the title and hint; for other items the texts already
                // in the view are kept.
                if (data.isExpress) {
                    holder.itemView.promocodeTitle.text = getString(R.string.basket_discount_code_label_express)
                    holder.itemView.basketDiscountInput.hint = getString(R.string.basket_discount_hint_express)
                }

                (holder.itemView.basketDiscountInput.getTag(R.id.basketDiscountInput) as? TextWatcher)?.let {
                    holder.itemView.basketDiscountInput.removeTextChangedListener(it)
                }

                // No watcher from this binder is attached at this point, so restoring the bound
                // code is not reported to onPromoCodeEdited.
                holder.itemView.basketDiscountInput.setTextString(data.currentPromoCode)

                // Each full bind replaces the watcher added by the previous bind, so a recycled
                // view reports each edit once, against the latest data.
                val promoCodeWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // The submit button is revealed only when the text differs from the bound
                        // code; typing back to the bound code does not hide it. Every change is
                        // still passed on, and a null Editable is sent as an empty string.
                        if (s?.toString() != data.currentPromoCode) {
                            holder.itemView.basketDiscountSubmit.visibility = View.VISIBLE
                        }
                        onPromoCodeEdited(s?.toString() ?: "")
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
                holder.itemView.basketDiscountInput.addTextChangedListener(promoCodeWatcher)
                // Storing the watcher under the input's own id lets the lookup at the start of the
                // next full bind find and detach exactly this instance.
                holder.itemView.basketDiscountInput.setTag(R.id.basketDiscountInput, promoCodeWatcher)

                holder.itemView.basketDiscountInput.setOnEditorActionListener(object :
                    TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        return when {
                            // Done and an Enter key-down run the same steps as the submit button:
                            // send the current text, drop focus, hide the keyboard and hide the
                            // button. Returning true consumes the action.
                            actionId == EditorInfo.IME_ACTION_DONE -> {
                                onPromoCodeSubmit(holder.itemView.basketDiscountInput.getTextString())
                                holder.itemView.basketDiscountInput.clearFocus()
                                holder.itemView.context.hideKeyboard(holder.itemView.basketDiscountInput)
                                holder.itemView.basketDiscountSubmit.visibility = View.GONE
                                true
                            }
                            // For IME actions the event may be null, and the safe call then skips
                            // this branch. Enter's ACTION_UP returns false, so one key press
                            // submits once rather than twice.
                            event?.keyCode == KeyEvent.KEYCODE_ENTER -> {
                                when (event.action) {
                                    KeyEvent.ACTION_DOWN -> {
                                        onPromoCodeSubmit(holder.itemView.basketDiscountInput.getTextString())
                                        holder.itemView.basketDiscountInput.clearFocus()
                                        holder.itemView.context.hideKeyboard(holder.itemView.basketDiscountInput)
                                        holder.itemView.basketDiscountSubmit.visibility = View.GONE
                                        true
                                    }
                                    else -> false
                                }
                            }
                            else -> false
                        }
                    }
                })

                // While a code is applied the field cannot take focus, so typing is blocked and
                // touches reach the touch listener instead.
                holder.itemView.basketDiscountInput.isFocusable = !data.promoCodeApplied
                holder.itemView.basketDiscountInput.isFocusableInTouchMode = !data.promoCodeApplied

                holder.itemView.basketDiscountInput.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        // On an unfocusable field, the gesture's ACTION_DOWN calls
                        // onPromoCodeCanceled once and the whole gesture is consumed. A focusable
                        // field returns false so normal editing touches proceed.
                        return if (!v.isFocusable) {
                            if (event.action == MotionEvent.ACTION_DOWN) {
                                onPromoCodeCanceled()
                            }
                            true
                        } else {
                            false
                        }
                    }
                })

                holder.itemView.basketDiscountSubmit.setOnClickListener {
                    onPromoCodeSubmit(holder.itemView.basketDiscountInput.getTextString())
                    holder.itemView.basketDiscountInput.clearFocus()
                    holder.itemView.context.hideKeyboard(holder.itemView.basketDiscountInput)
                    holder.itemView.basketDiscountSubmit.visibility = View.GONE
                }
            } else {
                // Only PayloadPromoCode entries matter here. The text is replaced only when the
                // payload flags a change and the field's text actually differs from the bound
                // code.
                payloads?.forEach {
                    if (it is BasketDiffCallback.PayloadPromoCode) {
                        if (it.isPromoCodeChanged &&
                            holder.itemView.basketDiscountInput.getTextString() != data.currentPromoCode
                        ) {
                            holder.itemView.basketDiscountInput.setTextString(data.currentPromoCode)
                        }
                    }
                }
            }

            holder.itemView.basketDiscountInput.isFocusable = !data.promoCodeApplied
            holder.itemView.basketDiscountInput.isFocusableInTouchMode = !data.promoCodeApplied

            holder.itemView.basketDiscountInput.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    return if (!v.isFocusable) {
                        if (event.action == MotionEvent.ACTION_DOWN) {
                            onPromoCodeCanceled()
                        }
                        true
                    } else {
                        false
                    }
                }
            })

            holder.itemView.basketDiscountInput.setSelection(holder.itemView.basketDiscountInput.length())

            if (holder.itemView.basketDiscountInput.getTextString().isNotBlank() && !data.promoCodeApplied) {
                holder.itemView.basketDiscountSubmit.visibility = View.VISIBLE
            }
        })
