/*
 * Binds a recommended-product row: it loads the product image with Picasso and shows the name and
 * formatted price. The add button passes the bound item to onAddRecommendedToBasket.
 */
package pl.evtario.pizzahut.ui.basket.binders

import com.hftopfo.genericadapter.GenericViewBinder
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.list_item_basket_recommended.view.*

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.basket.items.BasketScreenItemRecommended
import pl.evtario.pizzahut.util.formatPriceWithCurrency

class BasketSummaryRecommendedBinder(onAddRecommendedToBasket: (BasketScreenItemRecommended) -> Unit) :
    GenericViewBinder<BasketScreenItemRecommended>(R.layout.list_item_basket_recommended,
        BasketScreenItemRecommended::class,
        onBind = { holder, data ->
            val product = data.productObject
            Picasso.get().cancelRequest(holder.itemView.image)
            holder.itemView.image.setImageDrawable(null)
            if (!product.img.isNullOrBlank())
            Picasso.get()
                .load(product.img)
                .into(holder.itemView.image)
            holder.itemView.name.text = product.name
            holder.itemView.price.text = formatPriceWithCurrency(product.price)
            holder.itemView.add.setOnClickListener { onAddRecommendedToBasket(data) }
        })
