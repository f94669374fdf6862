/*
 * Extends an edit text with a tap-to-clear icon in the right-hand compound drawable slot, and with
 * separate font and size settings for the hint state and the typed-text state. The view registers
 * itself as its own touch, focus and text listener. Every focus change, text edit or enable change
 * therefore recomputes whether the icon shows, and that same step reapplies the hint or text
 * styling. Touch and focus listeners set from outside are chained after this view's own handling
 * instead of replacing it, and textCleared runs after each clear.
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
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import io.github.inflationx.calligraphy3.CalligraphyUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import pl.evtario.pizzahut.R

class ClearableEditText : AppCompatEditText, View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Kept in a field because the compound slot is set to null while the icon is hidden, so the
     * drawable can be put back later.
     */
    private var clearIcon: Drawable? = null
    var textCleared = { }
    var focusListener: View.OnFocusChangeListener? = null

    constructor(context: Context) : super(context) { init(context, null) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context, attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context, attrs) }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Takes the drawable already in the right slot (index 2) from XML, otherwise the platform
        // presence_offline drawable. The bounds are set next because setCompoundDrawables draws
        // with the drawable's own bounds and would show nothing at zero size.
        clearIcon = compoundDrawables[2] ?: ContextCompat.getDrawable(context, android.R.drawable.presence_offline)
        clearIcon?.setBounds(0, 0, clearIcon?.intrinsicWidth ?: 0, clearIcon?.intrinsicHeight ?: 0)
        if (attrs != null) {
            val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ClearableEditText, R.attr.clearableEditTextStyle, 0)
            // Indexes 4, 2, 3 and 1 are styleable positions. Zero sizes mean "not set" and
            // updateFonts then leaves the size alone.
            textSize = attributes.getDimensionPixelSize(4, 0)
            hintSize = attributes.getDimensionPixelSize(2, 0)
            textFontPath = attributes.getString(3)
            hintFontPath = attributes.getString(1)
        }
        // Registered through super so that the overrides below, which only store outside
        // listeners, do not replace this view's own handlers.
        super.setOnTouchListener(this)
        super.setOnFocusChangeListener(this)
        addTextChangedListener(this)
        updateClearIconVisibility()
        updateFonts()
        // Puts the cursor after any initial text; empty or null text gives position 0.
        setSelection(text?.length ?: 0)
    }

    var touchListener: OnTouchListener? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (compoundDrawables[2] != null) {
            // The clear zone is everything right of the icon's left edge. For example, width 400,
            // paddingRight 16 and an icon 48 wide give 336, so a touch at x 350 hits the zone.
            val clearButtonStart = width - paddingRight - (clearIcon?.intrinsicWidth ?: 0)

            val isClearButtonClicked = event.x > clearButtonStart
            // Every event in the zone is consumed, so down and move events never reach the outside
            // listener, but only ACTION_UP clears the text and fires textCleared.
            if (isClearButtonClicked) {
                if (event.action == MotionEvent.ACTION_UP) {
                    setText("")
                    textCleared.invoke()
                }

                return true
            }
        }

        // Touches outside the zone, or any touch while the icon is hidden, go to the outside
        // listener; with none set, the event is not consumed.
        return touchListener?.onTouch(v, event) ?: false
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        updateClearIconVisibility()
        focusListener?.onFocusChange(v, hasFocus)
    }

    private fun updateClearIconVisibility() {

        // The icon shows only when the view is focused, enabled and holds text; every other case
        // hides it.
        if (hasFocus() && isEnabled) {
            val clearIconNeeded = text?.isNotEmpty() ?: false
            setClearIconVisible(clearIconNeeded)
            return
        }

        setClearIconVisible(false)
    }

    override fun afterTextChanged(s: Editable) {
        updateClearIconVisibility()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateClearIconVisibility()
    }

    private fun setClearIconVisible(clearIconNeeded: Boolean) {

        val clearIconVisible = compoundDrawables[2] != null
        // Swaps the drawables only when visibility actually changes, keeping slots 0, 1 and 3 as
        // they are.
        if (clearIconNeeded != clearIconVisible) {
            setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], if (clearIconNeeded) clearIcon else null, compoundDrawables[3])
        }

        // Runs on every call, even without a visibility change, so the hint or text styling
        // follows each edit.
        updateFonts()
    }

    /**
     * Uses hint styling while the text is empty or null and typed styling otherwise. A size of 0
     * keeps the current size, and a null path keeps the current font.
     */
    private fun updateFonts(isHint: Boolean = text.isNullOrEmpty()) {
        if (isHint) {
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

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        focusListener = l
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        //Nothing here
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        //Nothing here
    }

    /**
     * Every assignment stores the value and then reapplies fonts on the owning view, so changing a
     * size or path at runtime takes effect at once. Owners of any other type only store the value.
     */
    internal class UpdateProperty<T>(initialValue: T) : ObservableProperty<T>(initialValue) {

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            super.setValue(thisRef, property, value)
            (thisRef as? ClearableEditText)?.updateFonts()
        }
    }

    var textSize by UpdateProperty(0)
    var hintSize by UpdateProperty(0)
    var textFontPath: String? by UpdateProperty(null)
    var hintFontPath: String? by UpdateProperty(null)
}
