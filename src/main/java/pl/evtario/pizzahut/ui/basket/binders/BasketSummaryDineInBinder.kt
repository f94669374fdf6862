/*
 * Binds one dine-in basket row in which the item's field type picks the label and hint for either
 * table number or guest count. The stored value is loaded into a numeric input with the cursor
 * placed after it, and every later edit is reported through the callback together with that field
 * type. Because rows are reused, the watcher from the previous bind is kept in the input's tag and
 * detached before the text is reset, so one input never carries two watchers.
 */
package pl.evtario.pizzahut.ui.basket.binders

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.hftopfo.genericadapter.GenericViewBinder

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.setTextString

class BasketSummaryDineInBinder(onDineInFieldEdited: (String, DineInFieldType) -> Unit) :
	GenericViewBinder<BasketScreenItemDineIn>(
		R.layout.list_item_basket_others,
		BasketScreenItemDineIn::class,
		bindViewWithPayloads = { data, _ ->
			when (data.type) {

				DineInFieldType.TABLE_NR ->  {
					itemView.findViewById<TextView>(R.id.basketTakeawayCodeLabel).text =
						itemView.findViewById<TextView>(R.id.basketTakeawayCodeLabel).context.getString(
							R.string.enter_table_number
						)
					// The hint string is resolved through the label's context; both views share
					// the same item view, so either context works.
					itemView.findViewById<EditText>(R.id.basketTakeawayCodeInput).hint =
						itemView.findViewById<TextView>(R.id.basketTakeawayCodeLabel).context.getString(
							R.string.table_number
						)
				}

				DineInFieldType.GUEST_COUNT -> {
					itemView.findViewById<TextView>(R.id.basketTakeawayCodeLabel).text =
						itemView.findViewById<TextView>(R.id.basketTakeawayCodeLabel).context.getString(
							R.string.enter_guest_count
						)
					itemView.findViewById<EditText>(R.id.basketTakeawayCodeInput).hint =
						itemView.findViewById<TextView>(R.id.basketTakeawayCodeLabel).context.getString(
							R.string.guest_count
						)
				}
			}

			// The previously bound watcher is kept in the tag so it can be detached on rebind
			(itemView.findViewById<EditText>(R.id.basketTakeawayCodeInput).tag as? TextWatcher)?.also {
				// This must run before the text is reset below, or the old watcher would report
				// this row's value under the previous row's field type.
				itemView.findViewById<EditText>(R.id.basketTakeawayCodeInput)
					.removeTextChangedListener(it)
			}

			with(itemView.findViewById<EditText>(R.id.basketTakeawayCodeInput)) {
				inputType = InputType.TYPE_CLASS_NUMBER
				// The text is set before the new watcher is attached, so binding alone does not
				// report an edit.
				setTextString(data.value)
				// For a value of "12" this puts the cursor at position 2, after the last digit.
				setSelection(data.value.length)
			}

			val textWatcher = object : TextWatcher {
				override fun afterTextChanged(s: Editable?) {
					// The callback receives the field type captured from this bind's data.
					onDineInFieldEdited(s.toString(), data.type)
				}

				override fun beforeTextChanged(
					s: CharSequence?,
					start: Int,
					count: Int,
					after: Int
				) {
				}

				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				}
			}

			itemView.findViewById<EditText>(R.id.basketTakeawayCodeInput).tag = textWatcher
			itemView.findViewById<EditText>(R.id.basketTakeawayCodeInput)
				.addTextChangedListener(textWatcher)
		}
	)
