/*
 * Binds one product row of the product popup list by configuring a GenericViewBinder with the row
 * layout, the item class and a payload-aware bind callback. A bind with no payloads redraws the
 * whole row: padding, name, checkbox, price, tag badge and image. A bind with payloads only
 * refreshes the checkbox. A click anywhere on the row passes the bound item to the callback given
 * to the constructor.
 */
package pl.evtario.pizzahut.ui.productpopup.items

import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.hftopfo.genericadapter.GenericViewBinder
import com.squareup.picasso.Picasso
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.isNullOrEmpty
import pl.evtario.pizzahut.util.toPx
import pl.evtario.pizzahut.view.ProportionalImageView

class ProductPopupItemProductBinder(private val onItemClick: (ProductPopupItemProduct) -> Unit) :
    GenericViewBinder<ProductPopupItemProduct>(
        R.layout.list_item_product_popup_product,
        ProductPopupItemProduct::class,
        onBindWithPayloads = { holder, item, payloads ->
            holder.itemView.setOnClickListener {
                // The listener is set again on every bind and captures that bind's item, so a
                // recycled row always reports the product it currently shows.
                onItemClick.invoke(item)
            }

            if (payloads.isNullOrEmpty()) {
                // A row's first item gets 8.toPx of padding on the left and none on the right.
                // Every other item gets 8.toPx on the right and none on the left. Top and bottom
                // padding keep their current values.
                if (item.itsFirstInRow) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.container).setPadding(
                        8.toPx, holder.itemView.findViewById<ConstraintLayout>(R.id.container).paddingTop,
                        0, holder.itemView.findViewById<ConstraintLayout>(R.id.container).paddingBottom
                    )
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.container).setPadding(
                        0, holder.itemView.findViewById<ConstraintLayout>(R.id.container).paddingTop,
                        8.toPx, holder.itemView.findViewById<ConstraintLayout>(R.id.container).paddingBottom
                    )
                }
                holder.itemView.findViewById<TextView>(R.id.menuProductName).text =
                    item.product.name
                holder.itemView.findViewById<CheckedTextView>(R.id.menuProductCheckbox).isChecked =
                    item.isChecked
                holder.itemView.findViewById<TextView>(R.id.menuProductPrice).text =
                    item.product.price.formatPriceWithCurrency()
                // The badge is shown only when the product has at least one tag, and only the
                // first tag affects it.
                holder.itemView.findViewById<TextView>(R.id.menuProductBadge).visibility =
                    if (item.product.tags.isNotEmpty()) View.VISIBLE else View.GONE
                // The first tag is compared exactly, case included, with three strings. A match
                // gives a green background and the vege string resource instead of the tag text.
                // With no tags, firstOrNull is null, nothing matches, and the else branch sets
                // null text on the hidden badge.
                if ("VEGE" == item.product.tags.firstOrNull() || "VEGE EN" == item.product.tags.firstOrNull() || "VEGETÁRIÁNUS" == item.product.tags.firstOrNull()) {
                    holder.itemView.findViewById<TextView>(R.id.menuProductBadge).background =
                        ContextCompat.getDrawable(
                            holder.itemView.context,
                            R.drawable.menu_product_badge_bg_green
                        )
                    holder.itemView.findViewById<TextView>(R.id.menuProductBadge).text =
                        holder.itemView.context.getString(R.string.vege)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.menuProductBadge).background =
                        ContextCompat.getDrawable(
                            holder.itemView.context,
                            R.drawable.menu_product_badge_bg
                        )
                    holder.itemView.findViewById<TextView>(R.id.menuProductBadge).text =
                        item.product.tags.firstOrNull()
                }

                // A null or blank image path skips loading, and the view is emptied first, so a
                // recycled row never keeps another product's image.
                Picasso.get().cancelRequest(holder.itemView.findViewById<ProportionalImageView>(R.id.menuProductImage))
                holder.itemView.findViewById<ProportionalImageView>(R.id.menuProductImage).setImageDrawable(null)
                item.product.img.let {
                    if (!it.isNullOrBlank()) {
                        // Picasso shows ico_pizza_big until the load finishes. The cancelRequest
                        // above stops a slower load for a previous product from replacing this
                        // image.
                        Picasso.get().load(item.product.img).placeholder(R.drawable.ico_pizza_big)
                            .into(holder.itemView.findViewById<ProportionalImageView>(R.id.menuProductImage))
                    }
                }
            } else {
                // Partial rebind: only the checked state is refreshed
                holder.itemView.findViewById<CheckedTextView>(R.id.menuProductCheckbox).isChecked =
                    item.isChecked
            }
        }
    )
