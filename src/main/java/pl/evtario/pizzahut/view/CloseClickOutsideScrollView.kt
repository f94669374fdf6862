/*
 * Scroll view that holds a single content child and reports a release outside that child through
 * closeCallback; other touches keep normal scrolling.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView

class CloseClickOutsideScrollView : ScrollView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var closeCallback = { }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (event != null) {
            // Only ACTION_UP counts. A release outside the child's hit rectangle calls the
            // callback and returns false without passing the event to ScrollView.
            if ((event.action == MotionEvent.ACTION_UP) && ! isTouchEventOnViewChild(event, getChildAt(0))) {

                closeCallback.invoke()
                return false
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onFinishInflate() {
        // Throws before inflation finishes unless the layout gave exactly one child, which
        // getChildAt(0) relies on.
        if (childCount != 1) throw IllegalArgumentException("Only 1 child allowed")
        super.onFinishInflate()
    }

    fun setOnClickOutsideListener(callback: () -> Unit) {
        closeCallback = callback
    }

    private fun isTouchEventOnViewChild(event: MotionEvent, child: View): Boolean {

        val touchRectangle = Rect()
        child.getHitRect(touchRectangle)
        return touchRectangle.contains(event.x.toInt(), event.y.toInt())
    }
}
