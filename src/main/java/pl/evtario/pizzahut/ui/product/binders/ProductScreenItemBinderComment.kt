/*
 * Binds a ProductScreenItemComment to the editable productNote field and reports each edit through
 * commentChanged. Each bind first removes the watcher stored in the view's tag under
 * R.id.productNote, then sets the note text, then attaches a new watcher and stores it in that
 * tag. Because of this order, a recycled view never updates an earlier item, and setting the text
 * does not trigger this binder's watchers.
 */
package pl.evtario.pizzahut.ui.product.binders

import android.text.Editable
import android.text.TextWatcher
import com.hftopfo.genericadapter.GenericViewBinder
import kotlinx.android.synthetic.main.view_product_details_comment.view.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.product.items.ProductScreenItemComment
import pl.evtario.pizzahut.util.setTextString

class ProductScreenItemBinderComment(
      val commentChanged: (String) -> Unit
) : GenericViewBinder<ProductScreenItemComment>(
      layoutId = R.layout.view_product_details_comment,
      dataClass = ProductScreenItemComment::class,
      bindView = { item ->
            (itemView.productNote.getTag(R.id.productNote) as? TextWatcher)?.let { itemView.productNote.removeTextChangedListener(it) }
            itemView.productNote.setTextString(item.note)

            itemView.productNote.addTextChangedListener(object : TextWatcher {
                  override fun afterTextChanged(s: Editable?) {}
                  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Writes the edit back into the bound item so that a later rebind shows
                        // the typed text. Null text is stored as an empty string.
                        item.note = s?.toString() ?: ""
                        commentChanged(item.note)
                  }
            }.also { itemView.productNote.setTag(R.id.productNote, it) })
      }
)
