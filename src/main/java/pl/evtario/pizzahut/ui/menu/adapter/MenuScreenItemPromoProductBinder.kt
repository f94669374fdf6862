/*
 * Fills a recycled double-product list row from a MenuScreenItemPromoProduct each time the generic
 * adapter binds it. Price visibility follows defaultMenuMode. Clicks are wired only when
 * clickEnabled returns true at bind time. The badge reflects the product's first tag, and the
 * image view is cleared and reloaded on every bind.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.hftopfo.genericadapter.GenericViewBinder
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.list_item_menu_product_double.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.formatPriceWithCurrencyIfNeeded
import pl.evtario.pizzahut.util.fromHtmlCompat

/**
 * clickEnabled is read on every bind, so a change in what it returns affects only rows bound
 * afterwards.
 */
class MenuScreenItemPromoProductBinder(
    private val clickEnabled: () -> Boolean,
    private val onItemClick: (MenuScreenItemPromoProduct) -> Unit
) : GenericViewBinder<MenuScreenItemPromoProduct>(
    R.layout.list_item_menu_product_double,
    MenuScreenItemPromoProduct::class,
    onBind = { holder, product: MenuScreenItemPromoProduct ->
        holder.itemView.menuProductName.text = product.product.name
        holder.itemView.menuProductDescription.text = product.product.description.fromHtmlCompat()
        if (product.defaultMenuMode) {
            // In default menu mode no price is shown, and GONE also frees the space the price
            // would take.
            holder.itemView.menuProductPrice.visibility = View.GONE
        } else {
            holder.itemView.menuProductPrice.visibility = View.VISIBLE
            holder.itemView.menuProductPrice.text = product.product.price.formatPriceWithCurrencyIfNeeded()
        }
        if (clickEnabled.invoke()) {
            // The listener captures this bind's item, so a recycled row reports the product it now
            // shows.
            holder.itemView.setOnClickListener {
                onItemClick.invoke(product)
            }
        } else {
            // Rows are recycled, so the old listener must be removed and clickability reset, or a
            // disabled row would still fire the previous item's click.
            holder.itemView.setOnClickListener(null)
            holder.itemView.isClickable = false
        }
        if (product.product.tags.isNotEmpty()) {
            // The badge shows when there is at least one tag, and only the first tag decides its
            // look.
            holder.itemView.menuProductBadge.visibility = View.VISIBLE
        } else {
            holder.itemView.menuProductBadge.visibility = View.GONE
        }
        // Vegetarian tags get the green badge with a localized label
        if (product.product.tags.firstOrNull()==("VEGE") || product.product.tags.firstOrNull()==("VEGE EN") || product.product.tags.firstOrNull()==("VEGETÁRIÁNUS")) {
            holder.itemView.menuProductBadge.background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.menu_product_badge_bg_green)
            holder.itemView.menuProductBadge.text = holder.itemView.context.getString(R.string.vege)
        } else {
            holder.itemView.menuProductBadge.background =
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.menu_product_badge_bg)
            // Any other first tag gets the neutral background and the tag's own text. With no tags
            // this text is null, but the badge is already hidden.
            holder.itemView.menuProductBadge.text = product.product.tags.firstOrNull()

        }
        Picasso.get().cancelRequest(holder.itemView.menuProductImage)
        holder.itemView.menuProductImage.setImageDrawable(null)
        product.product.img?.let {
            // A null or blank URL skips loading, which leaves the image view empty instead of
            // showing the placeholder.
            if (!it.isNullOrBlank()) {
                Picasso.get()
                    .load(product.product.img)
                    .placeholder(R.drawable.ico_pizza_big)
                    .into(holder.itemView.menuProductImage)
            }
        }
    }
)
