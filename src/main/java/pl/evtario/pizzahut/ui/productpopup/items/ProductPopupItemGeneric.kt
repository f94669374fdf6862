/*
 * Common type for every popup list item, extending the recycler group-item contract.
 */
package pl.evtario.pizzahut.ui.productpopup.items

import pl.evtario.pizzahut.util.recycler.RecyclerGroupItem

interface ProductPopupItemGeneric : RecyclerGroupItem
