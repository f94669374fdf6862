/*
 * Rebuilds the product screen's TabLayout from a ProductScreenItemTabs item each time it is bound.
 * One tab is created per entry in data.tabs, in list order, and the entry at selectedTabIndex is
 * preselected. A new listener then forwards each newly selected tab's position to the
 * onTabSelected callback given to the constructor.
 */
package pl.evtario.pizzahut.ui.product.binders

import com.google.android.material.tabs.TabLayout
import com.hftopfo.genericadapter.GenericViewBinder
import kotlinx.android.synthetic.main.view_product_details_tabs.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemTabs

/**
 * Listeners are cleared before the tabs are rebuilt, and the new listener is added only after
 * every tab exists. This means a reused view never stacks listeners, and the preselected tab does
 * not call onTabSelected.
 */
class ProductScreenItemBinderTabs(onTabSelected: (index: Int) -> Unit) :

    GenericViewBinder<ProductScreenItemTabs>(
        R.layout.view_product_details_tabs,
        ProductScreenItemTabs::class,
        bindView = { data ->
            itemView.tabLayout.clearOnTabSelectedListeners()
            itemView.tabLayout.removeAllTabs()
            data.tabs.forEachIndexed { index, tabTitle ->
                itemView.tabLayout.addTab(
                    itemView.tabLayout.newTab().setText(tabTitle),
                    index == data.selectedTabIndex
                )

            }
            itemView.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Only a new selection is reported; reselecting or unselecting a tab does nothing.
                override fun onTabReselected(tab: TabLayout.Tab) {}
                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Because tabs are added in list order, the position equals the tab's index in
                    // data.tabs.
                    onTabSelected(tab.position)
                }
            })
        }
    )
