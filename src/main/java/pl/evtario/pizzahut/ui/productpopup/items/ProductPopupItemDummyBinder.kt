/*
 * Pairs dummy popup items with the menu dummy layout, with no per-item binding code.
 */
package pl.evtario.pizzahut.ui.productpopup.items

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R

class ProductPopupItemDummyBinder : GenericViewBinder<ProductPopupItemDummy>(R.layout.list_item_menu_dummy, ProductPopupItemDummy::class)
