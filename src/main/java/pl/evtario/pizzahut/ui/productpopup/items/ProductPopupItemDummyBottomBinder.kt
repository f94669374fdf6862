/*
 * Pairs bottom dummy items with the dummy-bottom layout, supplying no per-item binding code.
 */
package pl.evtario.pizzahut.ui.productpopup.items

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R

class ProductPopupItemDummyBottomBinder : GenericViewBinder<ProductPopupItemDummyBottom>(R.layout.list_item_menu_dummy_bottom, ProductPopupItemDummyBottom::class)
