/*
 * Handles the Corona button, which CoronaEnabledConsumer creates with the pan item's adapter
 * position. If the adapter item there is a ProductScreenItemChoice, its option and parent option
 * id go to the fragment's chooseClicked. The container is hidden in every case.
 */
package pl.evtario.pizzahut.ui.product

import android.view.View
import android.widget.RelativeLayout
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemChoice

class CoronaButtonClickListener(private val parent: CoronaEnabledConsumer, private val panPosition: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        parent.fragment.adapter.getItemViewType(panPosition)
        // The type check guards the cast below; any other item type skips chooseClicked.
        if (parent.fragment.adapter.data.get(panPosition) is ProductScreenItemChoice) {
            val choice = parent.fragment.adapter.data.get(panPosition) as ProductScreenItemChoice
            parent.fragment.chooseClicked(choice.option, choice.parentOptionId)
        }
        parent.fragment.view!!.findViewById<RelativeLayout>(R.id.coronaContainer).visibility = View.GONE
    }

}
