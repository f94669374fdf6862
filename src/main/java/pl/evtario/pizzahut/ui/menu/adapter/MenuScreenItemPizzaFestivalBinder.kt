/*
 * Binds the festival entry to its layout; onBind is empty, so the row shows only what the layout
 * defines.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import com.hftopfo.genericadapter.GenericViewBinder
import pl.evtario.pizzahut.R

class MenuScreenItemPizzaFestivalBinder : GenericViewBinder<MenuScreenItemPizzaFestival>(
    layoutId = R.layout.list_item_menu_festival,
    dataClass = MenuScreenItemPizzaFestival::class,
    onBind = { _, _ -> }
)
