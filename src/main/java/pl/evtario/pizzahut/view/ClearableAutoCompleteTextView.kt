/*
 * Auto-complete text field with a clear icon in the right compound-drawable slot, plus separate
 * size and font for the hint and for typed text. It registers itself as its own touch, focus and
 * text listener, and forwards events to caller-supplied listeners kept in touchListener and
 * focusListener. Focus, enable and text changes all go through updateClearIconVisibility. That
 * method shows the icon only when there is text, and each call also reapplies hint or text
 * styling.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import io.github.inflationx.calligraphy3.CalligraphyUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import pl.evtario.pizzahut.R

open class ClearableAutoCompleteTextView : AppCompatAutoCompleteTextView, View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * When true, the icon shows whenever there is text, even without focus or while the field is
     * disabled.
     */
    var clearIconIgnoresFocus = false
    var focusListener: OnFocusChangeListener? = null
    var touchListener: OnTouchListener? = null
    /**
     * Called after a tap on the clear icon has emptied the text.
     */
    var onTextCleared: () -> Unit = {}

    /**
     * Pixel sizes and font paths read by updateFonts. A value of 0 or null leaves the current size
     * or font untouched.
     */
    var textSize  by ClearableEditText.UpdateProperty(0)
    var hintSize by ClearableEditText.UpdateProperty(0)
    var textFontPath by ClearableEditText.UpdateProperty<String?>(null)
    var hintFontPath by ClearableEditText.UpdateProperty<String?>(null)

    private var clearIconDrawable: Drawable? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Uses the right compound drawable if one is set, otherwise a default clear icon
        clearIconDrawable = compoundDrawables[2] ?: ContextCompat.getDrawable(context, android.R.drawable.presence_offline)
        // Bounds must be set here because setCompoundDrawables draws each drawable with the bounds
        // it already has.
        clearIconDrawable?.setBounds(0, 0, clearIconDrawable?.intrinsicWidth ?: 0, clearIconDrawable?.intrinsicHeight ?: 0)

        if (attrs != null) {
            val array = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.ClearableEditText,
                    R.attr.clearableEditTextStyle,
                    0
            )

            // Positional indices into the ClearableEditText styleable array; they must match that
            // array's attribute order.
            textSize = array.getDimensionPixelSize(4, 0)
            hintSize = array.getDimensionPixelSize(2, 0)
            textFontPath = array.getString(3)
            hintFontPath = array.getString(1)
            clearIconIgnoresFocus = array.getBoolean(0, false)
        }

        super.setOnTouchListener(this)
        super.setOnFocusChangeListener(this)
        addTextChangedListener(this)

        updateClearIconVisibility()
        updateFonts()

        // Puts the cursor after any initial text.
        setSelection(text.length)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val x = event.x
        // The hit zone exists only while the icon is shown. Example: with width 400, paddingRight
        // 16 and a 48 px icon, taps with x > 336 hit it.
        if (compoundDrawables[2] != null) {
            val tappedX = x > width - paddingRight -
                    (clearIconDrawable?.intrinsicWidth ?: 0)

            // Every event inside the zone is consumed, so the caller's listener never sees it. The
            // text is cleared only on ACTION_UP.
            if (tappedX) {
                if (event.action == MotionEvent.ACTION_UP) {
                    setText("")
                    this.onTextCleared()
                }
                return true
            }
        }
        // Returns false when no caller listener is set, which lets normal handling continue.
        return touchListener?.onTouch(v, event) ?: false
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        updateClearIconVisibility()
        focusListener?.onFocusChange(v, hasFocus)
    }

    private fun updateClearIconVisibility() {
        // Reads as (focused and enabled) or clearIconIgnoresFocus.
        if (hasFocus() && isEnabled() || clearIconIgnoresFocus) {
            setClearIconVisible(text.length > 0)
        } else {
            setClearIconVisible(false)
        }
    }

    override fun afterTextChanged(s: Editable) {
        updateClearIconVisibility()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {}

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateClearIconVisibility()
    }

    private fun setClearIconVisible(clearVisible: Boolean) {
        // Whether the right slot is occupied serves as the visibility state, so the drawables are
        // replaced only on a change.
        val wasClearVisible = compoundDrawables[2] != null
        if (clearVisible != wasClearVisible) {
            setCompoundDrawables(compoundDrawables[0],
                    compoundDrawables[1],
                    if (clearVisible) clearIconDrawable else null,
                    compoundDrawables[3])
        }
        // Runs on every visibility update, including after each text edit. This switches the
        // styling when the field becomes empty or non-empty.
        updateFonts()
    }

    /**
     * Defaults to hint styling while the text is empty.
     */
    private fun updateFonts(isHint: Boolean = text.isEmpty()){
        if (isHint){
            if (hintSize != 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize.toFloat())
            hintFontPath?.let { CalligraphyUtils.applyFontToTextView(context, this, it) }
        } else {
            if (textSize != 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            textFontPath?.let { CalligraphyUtils.applyFontToTextView(context, this, it) }
        }
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        // Keeps this view's own clear-icon handler; passing null only removes the caller's
        // listener.
        touchListener = l
    }

    /**
     * The caller's focus listener is invoked only after the clear icon has been updated.
     */
    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        focusListener = l
    }

    /**
     * Delegate that stores the new value, then reapplies fonts when the owner is a
     * ClearableAutoCompleteTextView.
     */
    class UpdateProperty<T>(initialValue: T) : ObservableProperty<T>(initialValue) {
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            super.setValue(thisRef, property, value)
            (thisRef as? ClearableAutoCompleteTextView)?.updateFonts()
        }
    }
}
