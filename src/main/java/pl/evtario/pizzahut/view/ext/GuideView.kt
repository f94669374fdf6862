/*
 * Draws the tutorial overlay in two steps: onLayout positions a rounded hole from the target's
 * on-screen position and places the message beside it, and onDraw dims everything except that
 * hole. Builder applies its recorded settings to a new view before setUp, and isShowing guards
 * show and dismiss against repeated calls.
 */
package pl.evtario.pizzahut.view.ext

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Tutorial overlay: dims the whole window except a rounded hole around the target view and shows
 * a message above or below it. It is laid on the activity's decor view by show() and taken off by
 * dismiss(); with DismissType.anywhere any touch dismisses it, and with a click-through hole a
 * touch inside the hole also reaches the target.
 */
@SuppressLint("ViewConstructor")
class GuideView private constructor(context: Context, private val target: View) : FrameLayout(context) {

    enum class VerticalGravity { auto, top, bottom }

    enum class HorizontalGravity { center }

    enum class DismissType { anywhere }

    interface DismissListener {
        fun onDismiss(view: View)
    }

    private var message: CharSequence = ""
    private var textSizePx = 0
    /**
     * Black with alpha 0x90, so the content shows dimmed through it.
     */
    private var dimColor = 0x90000000.toInt()
    private var verticalGravity = VerticalGravity.auto
    private var horizontalGravity = HorizontalGravity.center
    /**
     * Null keeps the overlay up on touch until dismiss is called.
     */
    private var dismissType: DismissType? = null
    private var holePadding = 0
    private var holeRoundingSize = 0
    private var clickThroughHole = false
    private var clickListener: ((View) -> Unit)? = null
    private var dismissListener: DismissListener? = null

    private val holeRect = RectF()
    private val location = IntArray(2)
    private val ownLocation = IntArray(2)
    private val dimPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // CLEAR erases whatever the paint covers, turning the dim into a transparent hole.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val contentText = TextView(context)

    var isShowing = false
        private set

    init {
        // A FrameLayout skips onDraw by default; this turns drawing on so the dim appears.
        setWillNotDraw(false)
        // With a software layer, CLEAR erases only this view's own pixels, so the window content
        // shows through the hole instead of black.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        isClickable = true
    }

    /**
     * Runs once from build, after the settings, so it reads the final message, size and colour.
     */
    private fun setUp() {
        dimPaint.color = dimColor
        contentText.text = message
        contentText.setTextColor(Color.WHITE)
        contentText.gravity = Gravity.CENTER
        if (textSizePx > 0) contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())
        val margin = (16 * resources.displayMetrics.density).toInt()
        contentText.setPadding(margin, margin, margin, margin)
        addView(contentText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The hole is the target's bounds relative to this view, grown by holePadding: a 200 by 50
        // target at screen (100, 600), an overlay at (0, 0) and padding 8 give 92, 592, 308, 658.
        target.getLocationOnScreen(location)
        getLocationOnScreen(ownLocation)
        val x = (location[0] - ownLocation[0]).toFloat()
        val y = (location[1] - ownLocation[1]).toFloat()
        holeRect.set(x - holePadding, y - holePadding, x + target.width + holePadding, y + target.height + holePadding)
        val below = when (verticalGravity) {
            VerticalGravity.bottom -> true
            VerticalGravity.top -> false
            // auto puts the text below a hole centred in the upper half: with height 1600, a
            // centre at 625 is under 800, so the text goes below.
            VerticalGravity.auto -> holeRect.centerY() < height / 2f
        }
        val textTop = if (below) holeRect.bottom else holeRect.top - contentText.height
        val textLeft = when (horizontalGravity) {
            // As the text is laid out with MATCH_PARENT width, this is normally 0.
            HorizontalGravity.center -> (width - contentText.width) / 2f
        }
        contentText.layout(textLeft.toInt(), textTop.toInt(), textLeft.toInt() + contentText.width, textTop.toInt() + contentText.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Children are drawn after onDraw, so the message stays on top of the dim.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
        canvas.drawRoundRect(holeRect, holeRoundingSize.toFloat(), holeRoundingSize.toFloat(), holePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event is consumed, but only ACTION_UP acts.
        if (event.action != MotionEvent.ACTION_UP) return true
        val inHole = holeRect.contains(event.x, event.y)
        // The target is clicked only for an up inside the hole with clickThroughHole set.
        if (inHole && clickThroughHole) target.performClick()
        // The click listener runs on every up, inside the hole or not.
        clickListener?.invoke(this)
        if (dismissType == DismissType.anywhere) dismiss()
        return true
    }

    fun show() {
        if (isShowing) return
        // Walks the ContextWrapper chain to the Activity; without one, or without a ViewGroup
        // decor, nothing is shown.
        val decor = findActivity(context)?.window?.decorView as? ViewGroup ?: return
        // Starts transparent and fades in over 300 ms.
        alpha = 0f
        decor.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        isShowing = true
        animate().alpha(1f).setDuration(ANIMATION_DURATION).start()
    }

    fun dismiss() {
        if (!isShowing) return
        isShowing = false
        (parent as? ViewGroup)?.removeView(this)
        // Removed without a fade; the listener gets the target view, not the overlay.
        dismissListener?.onDismiss(target)
    }

    fun setOnDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    /**
     * Each setter records a lambda; build applies them in call order, so a later call for the same
     * field wins.
     */
    class Builder(private val context: Context) {
        private var target: View? = null
        private val settings = mutableListOf<GuideView.() -> Unit>()

        fun setTargetView(view: View) = apply { target = view }
        fun setContentText(text: CharSequence) = apply { settings += { message = text } }
        fun setContentTextSize(sizePx: Int) = apply { settings += { textSizePx = sizePx } }
        fun setDimColor(color: Int) = apply { settings += { dimColor = color } }
        fun setVerticalGravity(gravity: VerticalGravity) = apply { settings += { verticalGravity = gravity } }
        fun setHorizontalGravity(gravity: HorizontalGravity) = apply { settings += { horizontalGravity = gravity } }
        fun setDismissType(type: DismissType) = apply { settings += { dismissType = type } }
        fun setHolePadding(padding: Int) = apply { settings += { holePadding = padding } }
        fun setHoleRoundingSize(size: Int) = apply { settings += { holeRoundingSize = size } }
        fun setClickThroughHole(clickThrough: Boolean) = apply { settings += { clickThroughHole = clickThrough } }
        fun setOnClickListener(listener: (View) -> Unit) = apply { settings += { clickListener = listener } }

        /**
         * setTargetView must be called first, as build fails on a null target.
         */
        fun build(): GuideView = GuideView(context, target!!).apply {
            settings.forEach { it() }
            setUp()
        }
    }

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
