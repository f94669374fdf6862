/*
 * Binds a photo row of the menu list: tapping the row passes its item to onClicked, and
 * categoryPhoto is loaded from the item's url by Picasso.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import com.hftopfo.genericadapter.GenericViewBinder
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.list_item_menu_photo.view.*
import pl.evtario.pizzahut.R

class MenuScreenItemPhotoBinder(private val onClicked: (MenuScreenItemPhoto) -> Unit) : GenericViewBinder<MenuScreenItemPhoto>(
    layoutId = R.layout.list_item_menu_photo,
    dataClass = MenuScreenItemPhoto::class,
    onBind = { holder, data ->
        holder.itemView.setOnClickListener {
            onClicked(data)
        }
        if (data.url.isNotEmpty()) {
            // A failed load falls back to the gray color, and an empty url skips Picasso
            // altogether.
            Picasso.get().load(data.url).error(R.color.gray).into(holder.itemView.categoryPhoto)
        } else {
            holder.itemView.categoryPhoto.setImageResource(R.color.gray)
        }
    }
)
