package pl.evtario.pizzahut.ui.menu.adapter

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R

/**
 * Renders the banner row; the diff callback still compares it by id and parentId.
 */
class MenuScreenItemBannerBinder: GenericViewBinder<MenuScreenItemBanner>(
    layoutId = R.layout.list_item_menu_banner,
    dataClass = MenuScreenItemBanner::class,
    // The banner layout is static, nothing to bind
    bindView = { }
)
