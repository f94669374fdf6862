/*
 * Binds coupon rows for a generic RecyclerView adapter. A non-empty payload list, which the diff
 * callback supplies when only the revealed flag changed, just fades the photo mask over 200 ms.
 * Otherwise the whole row is rebound: the click listener, texts, formatted price, mask alpha and
 * image load.
 */
package pl.evtario.pizzahut.ui.coupons

import com.hftopfo.genericadapter.GenericViewBinder
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.list_item_coupon.view.*

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.formatPriceWithCurrencyIfNeeded
import pl.evtario.pizzahut.util.isNullOrEmpty

class CouponsItemBinder(private val onClicked: (CouponScreenItem) -> Unit) :
        GenericViewBinder<CouponScreenItem>(
                R.layout.list_item_coupon,
                CouponScreenItem::class,
                onBindWithPayloads = { holder, data, payloads ->
                    if (!payloads.isNullOrEmpty()) {
                        // Partial update: only animate the reveal state
                        holder.itemView.run {
                            categoryPhotoMask.animate()
                                    .alpha(if (data.revealed) 1.0f else 0.0f)
                                    .setDuration(200)
                                    .start()
                        }
                    } else {
                        holder.itemView.run {
                            val coupon = data.coupon

                            // The listener is set only on a full bind, so a recycled view gets a
                            // new one each time it shows another item.
                            setOnClickListener { onClicked(data) }
                            label.text = coupon.couponName
                            description.text = coupon.couponDesc
                            price.text = coupon.productFirstPrice.formatPriceWithCurrencyIfNeeded()
                            code.text = coupon.couponValue

                            // Set without animation so that a freshly bound row shows its final
                            // state at once: alpha 1 when revealed, 0 otherwise.
                            categoryPhotoMask.alpha = if (data.revealed) 1.0f else 0.0f

                            // With an empty image URL no load starts, and the view is emptied
                            // first, so a recycled view never keeps another coupon's image.
                            Picasso.get().cancelRequest(categoryPhoto)
                            categoryPhoto.setImageDrawable(null)
                            if (coupon.couponImg.isNotEmpty()) {
                                // The placeholder shows while the image loads, and fit() scales
                                // the image to the view's measured size.
                                Picasso.get().load(coupon.couponImg).placeholder(R.drawable.coupon_sample).fit()
                                        .into(categoryPhoto)
                            }
                        }
                    }
                }
        )
