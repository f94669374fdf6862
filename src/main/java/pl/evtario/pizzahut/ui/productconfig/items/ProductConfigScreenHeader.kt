/*
 * Row model for a header in the product configuration list, holding a group id, a label, an icon
 * drawable and its list placement.
 */
package pl.evtario.pizzahut.ui.productconfig.items

import androidx.annotation.DrawableRes

import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

data class ProductConfigScreenHeader(
        val groupId: Int,

        val label: String,

        @DrawableRes val icoResId: Int,

        val itemPlacement: RecyclerItemPlacement
): ProductConfigScreenAbstract {


}
