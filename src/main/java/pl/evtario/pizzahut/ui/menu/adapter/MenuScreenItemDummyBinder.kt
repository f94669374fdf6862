/*
 * Binds a spacer row by setting its view's layout height straight from the item's space, in
 * pixels.
 */
package pl.evtario.pizzahut.ui.menu.adapter

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R

class MenuScreenItemDummyBinder: GenericViewBinder<MenuScreenItemDummy>(
    layoutId = R.layout.list_item_menu_dummy,
    dataClass = MenuScreenItemDummy::class,
    bindView = { itemView.layoutParams.height = it.space }
)
