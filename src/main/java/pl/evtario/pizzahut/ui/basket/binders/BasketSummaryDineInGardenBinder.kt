/*
 * Binds the inside-or-garden choice row by checking the radio button that matches the item's
 * isGarden flag. It then sets a group listener that reports false for inside and true for garden.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.widget.RadioButton
import android.widget.RadioGroup

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R

class BasketSummaryDineInGardenBinder(insideOrGardenChanged: (Boolean) -> Unit) :
	GenericViewBinder<BasketScreenItemDineInGarden>(
		R.layout.list_item_basket_dinein_garden,
		BasketScreenItemDineInGarden::class,
		bindViewWithPayloads = { data, _ ->
			if (data.isGarden) {
				// Both buttons are set explicitly so that a reused view keeps no choice from an
				// earlier row.
				itemView.findViewById<RadioButton>(R.id.insideCheckbox).isChecked = false
				itemView.findViewById<RadioButton>(R.id.gardenCheckbox).isChecked = true
			} else {
				itemView.findViewById<RadioButton>(R.id.insideCheckbox).isChecked = true
				itemView.findViewById<RadioButton>(R.id.gardenCheckbox).isChecked = false
			}
			itemView.findViewById<RadioGroup>(R.id.gardenRadioGroup)
				.setOnCheckedChangeListener { _, checkedId ->
					when (checkedId) {
						// Any other id, such as -1 when the group is cleared, reports nothing.
						R.id.insideCheckbox -> insideOrGardenChanged(false)
						R.id.gardenCheckbox -> insideOrGardenChanged(true)
					}
				}
		}
	)
