/*
 * Fills a product row of the menu list with the name, the description parsed from HTML, the price,
 * a tag badge and a Picasso image. Each view is set on every bind because rows are recycled.
 * clickEnabled is called on every bind rather than once at construction, so a row's clickability
 * follows its current value.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.hftopfo.genericadapter.GenericViewBinder
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.list_item_menu_product.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ext.whenNotNullOrBlank
import pl.evtario.pizzahut.util.formatPriceWithCurrency
import pl.evtario.pizzahut.util.fromHtmlCompat

class MenuScreenItemProductBinder(
    private val clickEnabled: () -> Boolean,
    private val onItemClick: (MenuScreenItemProduct) -> Unit
) : GenericViewBinder<MenuScreenItemProduct>(
    layoutId = R.layout.list_item_menu_product,
    dataClass = MenuScreenItemProduct::class,
    onBind = { holder, item ->
        holder.itemView.menuProductName.text = item.product.name
        holder.itemView.menuProductDescription.text = item.product.description.fromHtmlCompat()

        if (item.defaultMenuMode) {
            // Price is hidden here and set back to visible in the other branch, so a
            // recycled row does not keep the visibility it had.
            holder.itemView.menuProductPrice.visibility = View.GONE
        } else {
            holder.itemView.menuProductPrice.visibility = View.VISIBLE
            holder.itemView.menuProductPrice.text = item.product.price.formatPriceWithCurrency()
        }

        if (clickEnabled()) {
            holder.itemView.setOnClickListener {
                onItemClick(item)
            }
        } else {
            // Order matters here: setOnClickListener makes the view clickable even when given
            // null, so isClickable is reset afterwards.
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
        }

        holder.itemView.menuProductBadge.visibility = if (item.product.tags.isNotEmpty()) View.VISIBLE else View.GONE
        if ("VEGE" == item.product.tags.firstOrNull() || "VEGE EN" == item.product.tags.firstOrNull() || "VEGETÁRIÁNUS" == item.product.tags.firstOrNull()) {
            holder.itemView.menuProductBadge.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.menu_product_badge_bg_green)
            holder.itemView.menuProductBadge.text = holder.itemView.context.getString(R.string.vege)
        } else {
            holder.itemView.menuProductBadge.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.menu_product_badge_bg)
            // With no tags, firstOrNull sets null text on the hidden badge.
            holder.itemView.menuProductBadge.text = item.product.tags.firstOrNull()
        }

        Picasso.get().cancelRequest(holder.itemView.menuProductImage)
        holder.itemView.menuProductImage.setImageDrawable(null)
        item.product.imageUrl?.whenNotNullOrBlank { image ->
            Picasso.get().load(image).placeholder(R.drawable.ico_pizza_big).into(holder.itemView.menuProductImage)
        }
    }
)
