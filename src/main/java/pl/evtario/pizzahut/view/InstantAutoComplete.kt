/*
 * Auto-complete field that filters at any text length, including none, and starts filtering when
 * it gains focus while an adapter is set.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

class InstantAutoComplete : ClearableAutoCompleteTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * Returning true lets filtering run with zero typed characters.
     */
    override fun enoughToFilter(): Boolean {
        return true
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused && adapter != null) {

            forceShowSuggestions()
        }
    }

    /**
     * Runs the filter on the current text with keycode 0; empty text is first reset to an empty
     * string.
     */
    fun forceShowSuggestions() {

        if (text.isEmpty()) {
            setText("")
        }
        if (adapter != null) {
            text?.let { performFiltering(it, 0) }
        }
    }
}
