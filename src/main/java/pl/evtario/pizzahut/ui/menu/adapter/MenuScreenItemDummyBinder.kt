package pl.evtario.pizzahut.ui.menu.adapter

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R

class MenuScreenItemDummyBinder: GenericViewBinder<MenuScreenItemDummy>(
    resource = R.layout.list_item_menu_dummy,
    kClass = MenuScreenItemDummy::class,
    onBind = { itemView.layoutParams.height = it.space }
)
