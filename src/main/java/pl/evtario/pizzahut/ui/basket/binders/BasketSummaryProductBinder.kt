/*
 * Binds one basket product row. A full bind, which gets no payloads, sets the padding and the
 * name, wires the four callbacks and shows or hides the row controls by the product flags. Every
 * bind, including payload-only updates, then refreshes the quantity text and the subname, hides
 * the ingredient views and animates the minus button's alpha.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.util.TypedValue
import android.view.View
import com.hftopfo.genericadapter.GenericViewBinder
import kotlinx.android.synthetic.main.list_item_basket_product.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemProduct
import pl.evtario.pizzahut.ui.product.binders.quantityMinusButtonAlpha
import pl.evtario.pizzahut.util.getDimen
import pl.evtario.pizzahut.util.isNullOrEmpty

class BasketSummaryProductBinder(onRemoveProduct: (BasketScreenItemProduct) -> Unit, onIncreaseQuantity: (BasketScreenItemProduct) -> Unit, onDecreaseQuantity: (BasketScreenItemProduct) -> Unit, onChangeProduct: (BasketScreenItemProduct) -> Unit) :
    GenericViewBinder<BasketScreenItemProduct>(
        R.layout.list_item_basket_product,
        BasketScreenItemProduct::class,
        bindViewWithPayloads = { data, payloads ->

            itemView.apply {
                // A bind that carries payloads is a partial update, so listeners, padding and
                // visibility are set only on a full bind.
                if (payloads.isNullOrEmpty()) {

                    // The first row gets zero top padding; every other row gets default_margin,
                    // truncated to whole pixels.
                    setPadding(paddingLeft, if (data.isFirst) 0 else getDimen(R.dimen.default_margin).toInt(), paddingRight, paddingBottom)

                    // Shrink the name when it contains a long word
                    data.name.split(' ').forEach {
                        // Any word longer than 10 characters, for example one of 11, sets the name
                        // to 10sp; nothing here sets a larger size back.
                        if (it.length > 10) basketProductName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)
                    }

                    basketProductName.text = data.name
                    basketQuantityMinus.alpha = quantityMinusButtonAlpha(data.quantity)

                    // Each listener captures this bind's data, so it reports the item from the
                    // last full bind.
                    basketProductRemove.setOnClickListener { onRemoveProduct(data) }
                    basketQuantityMinus.setOnClickListener { onDecreaseQuantity(data) }
                    basketQuantityPlus.setOnClickListener { onIncreaseQuantity(data) }
                    basketChangeProduct.setOnClickListener { onChangeProduct(data) }

                    // INVISIBLE rather than GONE keeps the buttons' layout space, so the row keeps
                    // its shape.
                    basketQuantityMinus.visibility =
                            if (data.quantityDisabled || data.isUnmodifiable || data.isPromoCodeProduct) View.INVISIBLE else View.VISIBLE
                    basketQuantityPlus.visibility =
                            if (data.quantityDisabled || data.isUnmodifiable || data.isPromoCodeProduct) View.INVISIBLE else View.VISIBLE
                    // Change and remove are hidden for promo products, while the quantity buttons
                    // are hidden for quantityDisabled instead.
                    basketChangeProduct.visibility =
                            if (data.isPromoProduct || data.isUnmodifiable || data.isPromoCodeProduct) View.INVISIBLE else View.VISIBLE
                    basketProductRemove.visibility =
                            if (data.isPromoProduct || data.isUnmodifiable || data.isPromoCodeProduct) View.INVISIBLE else View.VISIBLE

                }
                basketQuantity.text = "${data.quantity}x"
                basketProductSubname.text = data.subname

                basketProductIngredientsLabel.visibility = View.GONE
                basketProductIngredients.visibility = View.GONE
                // On a full bind the alpha was already set directly, so this animation mainly
                // fades the button on payload updates.
                basketQuantityMinus.animate().setDuration(150L).alpha(quantityMinusButtonAlpha(data.quantity)).start()
            }
        }
    )
