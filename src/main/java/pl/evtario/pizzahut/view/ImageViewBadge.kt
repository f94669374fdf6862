/*
 * Composite view that inflates the badge image layout into itself and lets callers show a number
 * in its badge text view.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import pl.evtario.pizzahut.R

class ImageViewBadge : ConstraintLayout {

    constructor(context: Context) : super(context) { init(context, null) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context, attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context, attrs) }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.badge_image_view, this)
    }

    /**
     * Writes the value as decimal text, so 12 becomes "12"; the text view is looked up again on
     * each call.
     */
    fun setBadge(value: Int) {

        val textView = findViewById<TextView>(R.id.badge)
        textView.text = value.toString()
    }
}
