/*
 * Binds a product's name and quantity row, and connects its minus, plus and change-product buttons
 * to the caller's callbacks once, when the view is created. A bind without payloads sets the
 * quantity text, the minus button's alpha and the visibility of all three quantity controls. A
 * bind with payloads skips those steps and acts only on QUANTITY_CHANGED, which updates the
 * quantity text and fades the minus button. The name is set in both cases.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.view.View
import com.hftopfo.genericadapter.GenericViewBinder
import kotlinx.android.synthetic.main.view_product_details_quantity.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.ProductDiffUtil
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemNameAndQuantity
import pl.evtario.pizzahut.util.isNullOrEmpty

class ProductScreenItemBinderNameAndQuantity(
      private val decreaseQuantity: () -> Unit,
      private val increaseQuantity: () -> Unit,
      private val changeProduct: () -> Unit
): GenericViewBinder<ProductScreenItemNameAndQuantity>(
      layoutId = R.layout.view_product_details_quantity,
      dataClass = ProductScreenItemNameAndQuantity::class,
      bindViewWithPayloads = { data, payloads ->

            itemView.productName.text = data.name

            if (payloads.isNullOrEmpty()) {
                  itemView.productQuantity.text = "${data.quantity}x"
                  itemView.productQuantityMinus.alpha = quantityMinusButtonAlpha(data.quantity)
                  itemView.productQuantity.visibility = if (data.showQuantity) View.VISIBLE else View.GONE
                  itemView.productQuantityPlus.visibility = if (data.showQuantity) View.VISIBLE else View.GONE
                  itemView.productQuantityMinus.visibility = if (data.showQuantity) View.VISIBLE else View.GONE
            } else {
                  // partial update: only the quantity views are refreshed
                  payloads?.forEach {
                        if (it == ProductDiffUtil.Payloads.QUANTITY_CHANGED) {
                              itemView.productQuantity.text = "${data.quantity}x"
                              // Animates the alpha over 150 ms instead of setting it at once. For
                              // example, going from quantity 2 to 1 fades the minus button out.
                              itemView.productQuantityMinus.animate().setDuration(150).alpha(quantityMinusButtonAlpha(data.quantity)).start()
                        }
                  }
            }
      },
      onViewCreate = {
            it.productQuantityMinus.setOnClickListener { decreaseQuantity() }
            it.productQuantityPlus.setOnClickListener { increaseQuantity() }
            it.productChangeProduct.setOnClickListener { changeProduct() }
      }
)

/**
 * Hides the minus button at quantity 1 or lower by changing only its alpha, so the button keeps
 * its place in the layout. Quantity 2 gives 1f and quantity 1 gives 0f.
 */
fun quantityMinusButtonAlpha(quantity: Int) = if (quantity > 1) 1f else 0f
