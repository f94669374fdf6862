/*
 * Binds the product photo row: it shows the product image, a favourite switcher and, when half
 * names are present, a split view with one tappable mask per half. The generic adapter calls the
 * lambda with the holder, the item and any payloads. The half-split section runs on every bind.
 * Without payloads the lambda does a full bind: it loads the image, sets the switcher animations
 * and attaches the click listener. With payloads it only refreshes the favourite child. Clicks are
 * passed back through toggleFavorite and onHalfSelected.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.view.View
import android.view.animation.AnimationUtils
import com.hftopfo.genericadapter.GenericViewBinder
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.view_product_details_photo.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.ProductDiffUtil
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemPhoto
import pl.evtario.pizzahut.util.isNullOrEmpty

class ProductScreenItemBinderPhoto(
        private val toggleFavorite: () -> Unit,
        private val onHalfSelected: (Int) -> Unit
) : GenericViewBinder<ProductScreenItemPhoto>(
        R.layout.view_product_details_photo,
        ProductScreenItemPhoto::class,
        null,
        { holder, data, payloads ->

            val containerView = holder.itemView

            /**
             * The split is shown only when names is non-empty, and it then reads both index 0 and
             * index 1.
             */
            if (data.names.isNotEmpty()) {
                containerView.leftName.visibility = View.VISIBLE
                containerView.rightName.visibility = View.VISIBLE
                containerView.divider.visibility = View.VISIBLE
                containerView.leftMask.visibility = View.VISIBLE

                // The selected half's mask fades to alpha 0 and the other stays at 1. For example,
                // selectedIndex 1 clears the right mask and keeps the left opaque. Any other
                // value, such as -1, leaves both masks opaque.
                containerView.leftMask.animate().alpha(if (data.selectedIndex == 0) 0f else 1f)
                containerView.leftMask.setOnClickListener { onHalfSelected(0) }

                containerView.rightMask.visibility = View.VISIBLE
                containerView.rightMask.animate().alpha(if (data.selectedIndex == 1) 0f else 1f)
                containerView.rightMask.setOnClickListener { onHalfSelected(1) }

                containerView.leftName.text = data.names[0]
                containerView.rightName.text = data.names[1]
            } else {
                // Hiding every split view stops a recycled holder from keeping the names or masks
                // of an earlier split item.
                containerView.leftMask.visibility = View.GONE
                containerView.rightMask.visibility = View.GONE
                containerView.leftName.visibility = View.GONE
                containerView.rightName.visibility = View.GONE
                containerView.divider.visibility = View.GONE
            }

            if (payloads.isNullOrEmpty()) {
                // The image loads only when img is non-null and not blank. Otherwise the image
                // view keeps whatever an earlier bind put there.
                data.img?.takeIf { !it.isBlank() }?.run {
                    Picasso
                            .get()
                            .load(data.img)
                            .placeholder(R.drawable.ico_pizza_big)
                            .into(containerView.productImage)
                }

                containerView.productLikeSwitcher.inAnimation = AnimationUtils.loadAnimation(containerView.productLikeSwitcher.context, android.R.anim.fade_in)
                containerView.productLikeSwitcher.outAnimation = AnimationUtils.loadAnimation(containerView.productLikeSwitcher.context, android.R.anim.fade_out)

                containerView.productLikeSwitcher.setOnClickListener { toggleFavorite() }
                containerView.productLikeSwitcher.displayedChild = data.favoriteImageChild
            } else {
                // Each payload is compared by identity, so only the FAVOURITE_CHANGED object
                // updates the switcher. Other payloads change nothing, and the image and listeners
                // from the last full bind remain.
                payloads?.forEach { payload ->
                    if (payload === ProductDiffUtil.Payloads.FAVOURITE_CHANGED) {
                        containerView.productLikeSwitcher.displayedChild = data.favoriteImageChild
                    }
                }
            }
        }
)
