/*
 * A text field with a floating hint label and an optional icon; its child views are fetched by id
 * on each use rather than cached. The constructor inflates the layout, applies the attributes,
 * loads the two hint animations, then attaches a focus listener and an internal text watcher.
 * Focus changes, each text edit and window attachment all decide the hint's position. They play
 * `goUp` when the hint should sit above the text and `goDown` when the field is empty and
 * unfocused, and each animation also swaps the hint's length cap between 100 and 10 characters.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import pl.evtario.pizzahut.R

class SingleStringEditText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Runs before each edit: an empty field without focus is about to receive text, so the hint is
     * lifted; otherwise the hint's scale is reset to full size.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            if (findViewById<EditText>(R.id.text_ed).text.toString().isEmpty()
                    && !findViewById<EditText>(R.id.text_ed).isFocused) {
                startHintGoUpAnimation()
            } else {
                findViewById<TextView>(R.id.hint_tv).apply {
                    scaleX = 1f; scaleY = 1f
                }
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }
    /**
     * Loaded once in `init` and reused by every hint movement.
     */
    private val goUp: Animation
    private val goDown: Animation

    init {

        // Inflation must come first because `setUpAttributes` and the listeners find children by
        // id.
        LayoutInflater.from(context).inflate(R.layout.edit_text_single_string, this, true)
        orientation = VERTICAL
        setUpAttributes(attrs, context)
        goUp = AnimationUtils.loadAnimation(context, R.anim.hint_up)
        goDown = AnimationUtils.loadAnimation(context, R.anim.hint_down)
        findViewById<EditText>(R.id.text_ed).setOnFocusChangeListener { _, hasFocus -> setupViewOnFocus(hasFocus) }
        findViewById<EditText>(R.id.text_ed).addTextChangedListener(textWatcher)
    }

    /**
     * Extra watchers are added alongside the internal one, which stays attached.
     */
    fun addTextChangedListener(watcher: TextWatcher) {
        findViewById<EditText>(R.id.text_ed).addTextChangedListener(watcher)
    }

    /**
     * Reads and writes go straight to the EditText; setting text from code runs the internal
     * watcher just as typing does.
     */
    var text: String
        get() {
            return findViewById<EditText>(R.id.text_ed).text.toString()
        }
        set(value) = findViewById<EditText>(R.id.text_ed).setText(value)

    private fun setUpAttributes(attrs: AttributeSet?, context: Context) {
        if (attrs != null) {
            // Attribute indices: 0 input type, 1 icon, 2 hint text
            val typedArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.SingleStringEditText,
                    0,
                    0
            )
            // A missing hint attribute falls back to `R.string.default_hint`.
            findViewById<TextView>(R.id.hint_tv).text =
                    resources.getText(typedArray.getResourceId(2, R.string.default_hint))

            // The hint starts in the down position, so it gets the same 10-character cap that
            // `startHintGoDownAnimation` applies.
            val max10filter = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
            findViewById<TextView>(R.id.hint_tv).apply {
                filters = max10filter
            }

            // A value of 0 means the attribute is absent, and the layout's own input type is kept.
            val inputType = typedArray.getInt(0, 0)
            if (inputType != 0) {
                findViewById<EditText>(R.id.text_ed).inputType = inputType
            }
            // -1 marks a missing icon, since real resource ids are positive; the layout's image
            // stays otherwise.
            val icon = typedArray.getResourceId(1, -1)
            if (icon >= 0) {
                findViewById<ImageView>(R.id.icon).setImageResource(icon)
            }

            typedArray.recycle()
        }
    }

    /**
     * On focus the cursor jumps to the end of the existing text; the hint moves only when the
     * field is empty, because filled text already holds it up.
     */
    fun setupViewOnFocus(hasFocus: Boolean) {
        if (hasFocus) {
            findViewById<EditText>(R.id.text_ed).apply { setSelection(text.toString().length) }
            if (findViewById<EditText>(R.id.text_ed).text.isEmpty())
                startHintGoUpAnimation()
        } else {
            if (findViewById<EditText>(R.id.text_ed).text.isEmpty())
                startHintGoDownAnimation()
        }
    }

    /**
     * Re-syncs the hint once attached, covering text set before the view reached a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        checkIfSomethingIsWritten()
    }

    /**
     * Same hint logic as `setupViewOnFocus`, without moving the cursor.
     */
    fun focusChangeContent(hasFocus: Boolean) {
        if (hasFocus) {
            if (findViewById<EditText>(R.id.text_ed).text.isEmpty())
                startHintGoUpAnimation()
        } else {
            if (findViewById<EditText>(R.id.text_ed).text.isEmpty())
                startHintGoDownAnimation()
        }
    }

    /**
     * Empty text sends the hint down even while focused; non-empty text lifts it only while
     * focused and otherwise leaves it as is.
     */
    fun checkIfSomethingIsWritten() {
        if (findViewById<EditText>(R.id.text_ed).text.toString().isEmpty())
            startHintGoDownAnimation()
        else if (findViewById<EditText>(R.id.text_ed).isFocused)
            startHintGoUpAnimation()
    }

    /**
     * Both movements apply the same gray color; they differ only in the animation and the length
     * cap, 100 characters up versus 10 down.
     */
    private fun startHintGoUpAnimation() {
        findViewById<TextView>(R.id.hint_tv).startAnimation(goUp)
        findViewById<TextView>(R.id.hint_tv).setTextColor(ContextCompat.getColor(context, R.color.grayButtonTextColor))
        val max100filter = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        findViewById<TextView>(R.id.hint_tv).apply {
            filters = max100filter
        }
    }

    private fun startHintGoDownAnimation() {
        findViewById<TextView>(R.id.hint_tv).startAnimation(goDown)
        findViewById<TextView>(R.id.hint_tv).setTextColor(ContextCompat.getColor(context, R.color.grayButtonTextColor))
        val max10filter = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        findViewById<TextView>(R.id.hint_tv).apply {
            filters = max10filter
        }
    }


}
