/*
 * Button that keeps its text and left drawable left-aligned in layout, but shifts the drawing so
 * they appear horizontally centered.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton

class CenteredButton : AppCompatButton {
    constructor(context: Context) : super(context) { gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT }
    override fun onDraw(canvas: Canvas) {
        val desiredWidth  = width - paddingLeft - paddingRight
        val transformationMethod = getTransformationMethod()
        val charSequence = transformationMethod?.getTransformation(text, this) ?: text
        val text = charSequence.toString()
        val widthDrawable = paint.measureText(text)
        val drawable = compoundDrawables[0]
        val widthDrawableLeft = drawable?.intrinsicWidth ?: 0
        // Drawable padding counts only when the text has width and a left drawable exists.
        val widthDrawablePadding = if (widthDrawable > 0 && drawable != null) compoundDrawablePadding else 0
        // The shift is half the space left after subtracting the text width and twice the
        // drawable-plus-padding width. Example: 300 px available, text 100, drawable 24 and
        // padding 8 give (300 − 164) / 2 = 68 px. A negative result shifts the drawing left.
        canvas.translate(((desiredWidth - (widthDrawable + (widthDrawableLeft + widthDrawablePadding) * 2f)) / 2f), 0f)
        super.onDraw(canvas)
    }
}
