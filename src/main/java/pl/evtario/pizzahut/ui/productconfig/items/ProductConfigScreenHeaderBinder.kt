/*
 * Binds a header row by showing its label and icon. Every header gets the top-card background,
 * whatever its itemPlacement value is, so that field has no effect on how a header looks.
 */
package pl.evtario.pizzahut.ui.productconfig.items

import com.hftopfo.genericadapter.GenericViewBinder

import kotlinx.android.synthetic.main.view_product_config_header.view.*

import pl.evtario.pizzahut.R

class ProductConfigScreenHeaderBinder : GenericViewBinder<ProductConfigScreenHeader>(
        layoutId = R.layout.view_product_config_header,
        dataClass = ProductConfigScreenHeader::class,
        bindView = { data ->
            itemView.productConfigHeaderLabel.text = data.label
            itemView.productConfigHeaderImage.setImageResource(data.icoResId)

            itemView.setBackgroundResource(R.drawable.list_card_top)
        }
)
