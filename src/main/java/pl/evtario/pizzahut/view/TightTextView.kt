/*
 * A text view that narrows its measured width to its widest laid-out line when the parent does not
 * fix the width exactly, so wrapped text carries no empty space on the right.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TightTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Measures once so a Layout exists, then remeasures with AT_MOST only when widest line plus
     * compound padding is narrower; for example, lines of 80.2 and 120.6 px with 8 px padding per
     * side give ceil(120.6) + 16 = 137.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            val layout: Layout = layout
            if (layout != null) {
                val width = Math.ceil(getMaxLineWidth(layout).toDouble()).toInt() +
                        compoundPaddingLeft + compoundPaddingRight
                if (width < measuredWidth) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                            heightMeasureSpec)
                }
            }
        }
    }

    /**
     * Scans every line and keeps the largest width; text with no lines yields 0, leaving only the
     * padding.
     */
    private fun getMaxLineWidth(layout: Layout): Float {
        var maxWidth = 0.0f
        val lineCount = layout.lineCount
        for (i in 0..lineCount - 1) {
            if (layout.getLineWidth(i) > maxWidth) {
                maxWidth = layout.getLineWidth(i)
            }
        }
        return maxWidth
    }
}
