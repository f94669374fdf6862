/*
 * Draws a three-step progress axis from an inflated layout. The value of step decides which lines
 * are red, which checks are ticked, unchecked or disabled, and which label is highlighted. The
 * labels and the starting step may come from XML attributes. After that, setting step to 0, 1 or 2
 * repaints both lines, all three checks and all three labels.
 */
package pl.evtario.pizzahut.ui.basket

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import pl.evtario.pizzahut.R

class OrderAxisView @JvmOverloads constructor(
        context:Context,
        attrs:AttributeSet? = null,
        defStyleAttr:Int = 0
):ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The initializer writes the backing field without calling the setter, so nothing is repainted
     * until step is assigned. Assigning the same value again still repaints.
     */
    var step = 0
        set(value) {
            field = value
            updateStep()
        }
    /**
     * These colors are declared above init on purpose: initializers run in order, so the step
     * assignment in init sees them already loaded. Changing a color later takes effect only on the
     * next step assignment.
     */
    var redColor = ContextCompat.getColor(context, R.color.axis_red)
    var grayColor = ContextCompat.getColor(context, R.color.axis_gray)
    var labelColor = ContextCompat.getColor(context, R.color.gray_dark_label)

    init {
        // Inflating first makes the line, check and text views findable below and in updateStep.
        ConstraintLayout.inflate(context, R.layout.view_order_axis, this)
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.OrderAxisView, 0, 0)
            // Styleable indices: 0 = step, 1..3 = labels of the three steps
            findViewById<TextView>(R.id.text1).text = typedArray.getText(1) ?: ""
            findViewById<TextView>(R.id.text2).text = typedArray.getText(2) ?: ""
            findViewById<TextView>(R.id.text3).text = typedArray.getText(3) ?: ""
            // This runs after the labels are filled, and the assignment runs updateStep. Without
            // attrs, step is never assigned here, so the views keep the look they have in the
            // layout.
            step = typedArray.getInteger(0, 0)
            typedArray.recycle()
        }
    }

    /**
     * Example: step 1 paints line1 red and line2 gray, ticks check1, marks check2 unchecked and
     * check3 disabled, and gives only text2 labelColor. Values outside 0..2 change nothing.
     */
    private fun updateStep() {
        when(step) {
            0 -> {
                findViewById<View>(R.id.line1).background = ColorDrawable(grayColor)
                findViewById<View>(R.id.line2).background = ColorDrawable(grayColor)
                findViewById<ImageView>(R.id.check1).setImageResource(R.drawable.axis_unchecked)
                findViewById<ImageView>(R.id.check2).setImageResource(R.drawable.axis_disabled)
                findViewById<ImageView>(R.id.check3).setImageResource(R.drawable.axis_disabled)
                findViewById<TextView>(R.id.text1).setTextColor(labelColor)
                findViewById<TextView>(R.id.text2).setTextColor(grayColor)
                findViewById<TextView>(R.id.text3).setTextColor(grayColor)
            }
            1 -> {
                findViewById<View>(R.id.line1).background = ColorDrawable(redColor)
                findViewById<View>(R.id.line2).background = ColorDrawable(grayColor)
                findViewById<ImageView>(R.id.check1).setImageResource(R.drawable.axis_checked)
                findViewById<ImageView>(R.id.check2).setImageResource(R.drawable.axis_unchecked)
                findViewById<ImageView>(R.id.check3).setImageResource(R.drawable.axis_disabled)
                findViewById<TextView>(R.id.text1).setTextColor(grayColor)
                findViewById<TextView>(R.id.text2).setTextColor(labelColor)
                findViewById<TextView>(R.id.text3).setTextColor(grayColor)
            }
            2 -> {
                findViewById<View>(R.id.line1).background = ColorDrawable(redColor)
                findViewById<View>(R.id.line2).background = ColorDrawable(redColor)
                findViewById<ImageView>(R.id.check1).setImageResource(R.drawable.axis_checked)
                findViewById<ImageView>(R.id.check2).setImageResource(R.drawable.axis_checked)
                findViewById<ImageView>(R.id.check3).setImageResource(R.drawable.axis_unchecked)
                findViewById<TextView>(R.id.text1).setTextColor(grayColor)
                findViewById<TextView>(R.id.text2).setTextColor(grayColor)
                findViewById<TextView>(R.id.text3).setTextColor(labelColor)
            }
        }
    }
}
