/*
 * Row model for a product within a set, with a mutable checked flag, its list placement and a
 * nullable ProductObject.
 */
package pl.evtario.pizzahut.ui.productconfig.items

import pl.evtario.pizzahut.api.ProductObject
import pl.evtario.pizzahut.util.recycler.RecyclerItemPlacement

class SetConfigScreenItem(
        var checked: Boolean,

        val itemPlacement: RecyclerItemPlacement,

        val productObject: ProductObject?
): ProductConfigScreenAbstract {


}
