/*
 * Binds a category row: a full bind sets its name, click handler, arrow angle and icon, while a
 * bind with payloads only animates the arrow to match expanded. The click callback receives the
 * bound item, so the caller decides how expanding changes the list.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import android.widget.ImageView
import android.widget.TextView

import com.hftopfo.genericadapter.GenericViewBinder
import com.squareup.picasso.Picasso

import pl.evtario.pizzahut.R

import timber.log.Timber

class MenuScreenItemCategoryBinder(
    private val onClicked: (item: MenuScreenItemCategory) -> Unit
): GenericViewBinder<MenuScreenItemCategory>(
    layoutId = R.layout.list_item_menu_category,
    dataClass = MenuScreenItemCategory::class,
    bindViewWithPayloads = { item, payloads ->
        if((payloads ?: listOf()).isEmpty()) {
            itemView.findViewById<TextView>(R.id.label).text = item.category.name
            itemView.setOnClickListener { onClicked(item) }
            itemView.findViewById<ImageView>(R.id.arrow).rotation = if(!item.expanded) 0f else -180f
            // A null or empty img falls back to the bundled pizza icon, which Picasso also shows
            // if loading fails.
            if(item.category.img?.isNotEmpty() != true)
                itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ico_category_pizza)
            else
                Picasso.get().load(item.category.img).error(R.drawable.ico_category_pizza).into(itemView.findViewById<ImageView>(R.id.icon))
        }
        // A payload means only the expanded state changed, so just animate the arrow
        else payloads?.forEach {
            Timber.d("Expand changed ${item.category.name} ${item.expanded}")
            itemView.findViewById<ImageView>(R.id.arrow).animate().apply {
                duration = 250L
                // Animating to an absolute angle rather than by a delta keeps repeated payloads
                // from overturning the arrow.
                rotation(if(item.expanded) -180f else 0f)
                start()
            }
        }
    }
)
