/*
 * A compound button built on ConstraintLayout that shows an icon, a label and an optional progress
 * group with a minutes counter. `init` inflates one of two layouts, depending on whether a second
 * icon attribute is present. It then looks up the children and applies the styled attributes
 * through the property setters, each of which pushes its value straight into a child view. Across
 * a save and restore, only `progress` is kept, in `SavedState`; children do not save their own
 * state.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.countLines

open class MainButton : ConstraintLayout {


    /**
     * Every constructor routes into `init`; with null attributes, `init` only applies the
     * background and elevation.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * These are assigned in `init` right after inflation, and the setters below write into them,
     * so no setter may run before that lookup.
     */
    private lateinit var progressView: ProgressBar
    private lateinit var minutesView: TextView
    private lateinit var minLabel: View
    private lateinit var iconView: ImageView
    private lateinit var textView: TextView

    fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            // Attribute indices: 0 hasProgress, 1 icon, 2 second icon, 3 text size,
            // 4 progress, 5 text, 6 icon vertical bias
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.MainButton, 0, 0)
            // A second-icon drawable switches the whole button to the double-icon layout;
            // `icon2`'s setter then finds `iconView2`, which only that layout is expected to
            // contain.
            val doubleIcon: Boolean = typedArray.getDrawable(2) != null
            if (doubleIcon) {
                View.inflate(context, R.layout.main_button_double_ico, this)
                icon2 = typedArray.getDrawable(2)

            } else {
                View.inflate(context, R.layout.main_button, this)
            }
            // These two ids come from the com.pizzahutpl resource class, while the other ids come
            // from pl.evtario.pizzahut.R.
            progressView = findViewById(com.pizzahutpl.R.id.progressView)
            minutesView = findViewById(com.pizzahutpl.R.id.minutesView)
            minLabel = findViewById(R.id.minLabel)

            iconView = findViewById(R.id.iconView)
            textView = findViewById(R.id.textView)

            // Values go through the setters, not the backing fields, so each one reaches its child
            // view at once; by default the progress group is hidden and `progress` is 0.
            hasProgress = typedArray.getBoolean(0, false)
            icon = typedArray.getDrawable(1)
            text = typedArray.getString(5)
            progress = typedArray.getInt(4, 0)
            if (!doubleIcon) {
                // When `countLines` reports 2 for the text, the icon's default bias drops from 0.4
                // to 0.3, pushing it higher; an explicit attribute overrides either default.
                verticalBias = if (text?.countLines() == 2) typedArray.getFloat(
                        6,
                        .3f) else typedArray.getFloat(6, .4f)

                // The fallback is the text view's current size, which `textSize` reports in
                // pixels, hence the PX unit.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(3, textView.textSize))
                // Min and max size from dimens are set only for the single-icon button; the
                // double-icon layout keeps its own sizing.
                val minSize = resources.getDimensionPixelSize(R.dimen.main_button_minimal_size)
                setMinWidth(minSize)
                setMinHeight(minSize)
                val maxSize = resources.getDimensionPixelSize(R.dimen.main_button_maximal_size)
                setMaxWidth(maxSize)
                setMaxHeight(maxSize)
            }
            typedArray.recycle()
        }
        // Background and elevation are applied whether or not attributes were given.
        setBackgroundResource(R.drawable.main_button_background)
        elevation = resources.getDimension(R.dimen.main_button_elevation)
    }

    var text: String? = null
            set(value) {
                field = value
                textView.text = value
            }

    var icon: Drawable? = null
            set(value) {
                field = value
                iconView.setImageDrawable(value)
            }

    var icon2: Drawable? = null
            set(value) {
                field = value
                findViewById<ImageView>(R.id.iconView2).setImageDrawable(value)
            }

    /**
     * The cast requires `iconView` to carry ConstraintLayout params, so the icon must be a direct
     * child of this layout.
     */
    var verticalBias: Float = .4f
        set(value) {
            field = value
            (iconView.layoutParams as LayoutParams).verticalBias = field
        }

    /**
     * Keeps the bar and the counter in step: a value of 25 sets the bar to 25 and the counter text
     * to "25".
     */
    var progress = 0
        set(value) {
            field = value
            progressView.progress = field
            minutesView.text = "$field"
        }

    /**
     * INVISIBLE rather than GONE keeps the progress group's space reserved, so the icon and text
     * stay put when it toggles.
     */
    var hasProgress = false
        set(value) {
            field = value
            val visibility = if (field) View.VISIBLE else View.INVISIBLE
            progressView.visibility = visibility
            minutesView.visibility = visibility
            minLabel.visibility = visibility
        }

    /**
     * Backed by the view's activated state, so drawables that react to that state can render the
     * grayed look.
     */
    var grayed: Boolean
        get() = isActivated
        set(value) {
            isActivated = value
        }


    /**
     * Only this view's own state is frozen and thawed, not its children's; the progress setter on
     * restore refreshes the bar and counter instead.
     */
    override fun dispatchSaveInstanceState(container: android.util.SparseArray<android.os.Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: android.util.SparseArray<android.os.Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()

        val ss = SavedState(superState)
        ss.progress = progress
        return ss
    }

    /**
     * The cast expects the state produced by `onSaveInstanceState` above; going through the setter
     * updates both progress views.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        progress = ss.progress
    }

    /**
     * The parcel holds the base state followed by one int; `writeToParcel` and the Parcel
     * constructor must keep that same order.
     */
    class SavedState : BaseSavedState {
        var progress: Int = 0

        constructor(superState: Parcelable?) : super(superState)

        private constructor(`in`: Parcel) : super(`in`) {
            progress = `in`.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(progress)
        }

        /**
         * The framework looks up `CREATOR` to rebuild `SavedState` from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<MainButton.SavedState> {

            override fun createFromParcel(`in`: Parcel): MainButton.SavedState {
                return MainButton.SavedState(`in`)
            }

            override fun newArray(size: Int): Array<MainButton.SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
