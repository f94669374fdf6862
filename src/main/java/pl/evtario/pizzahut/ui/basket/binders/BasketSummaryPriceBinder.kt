/*
 * Binds the basket price row: it shows the price text, colouring its tail red when paying by
 * points, and shows a payment-method toggle only when paying by points is available. The toggle
 * names the method not currently in use, and a click hands the bound item to the constructor
 * callback. Payloads are ignored, so every bind redraws the whole row.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.hftopfo.genericadapter.GenericViewBinder
import kotlinx.android.synthetic.main.list_item_basket_price.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemPrice
import pl.evtario.pizzahut.util.getColor
import pl.evtario.pizzahut.util.getString

class BasketSummaryPriceBinder(onChangePaymentMethod: (BasketScreenItemPrice) -> Unit) :
    GenericViewBinder<BasketScreenItemPrice>(
        layoutId = R.layout.list_item_basket_price,
        dataClass = BasketScreenItemPrice::class,
        bindViewWithPayloads = { data, _ ->
            if (data.payByPoints == true) {
                // Colour the part of the price from the last non-breaking space to the end
                val string = SpannableString(data.price)
                string.setSpan(ForegroundColorSpan(getColor(R.color.red)), data.price.lastIndexOf("\u00A0"), data.price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.price.text = string
            } else {
                itemView.price.text = data.price
            }

            if (!data.isPayByPointsAvailable) {
                // INVISIBLE keeps the button's space reserved, so the row's layout does not shift.
                itemView.changePaymentMethod.visibility = View.INVISIBLE
            } else {
                itemView.changePaymentMethod.visibility = View.VISIBLE
                // A null payByPoints counts as not paying by points, so the label offers pay by
                // points.
                itemView.changePaymentMethod.text = getString(if (data.payByPoints == true) R.string.pay_by_cash else R.string.pay_by_points)
                // The listener is replaced on each bind, so it captures the item currently shown
                // rather than the one from an earlier bind.
                itemView.changePaymentMethod.setOnClickListener { onChangePaymentMethod(data) }
            }
        }
    )
