/*
 * Builds its progress bar and error text in code and switches between them; every show method
 * makes the overlay visible, while hideLoading, showContent and hide all hide it whole.
 */
package pl.evtario.pizzahut.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Overlay laid over a screen's content: a progress wheel while loading, a message on error, and
 * nothing once the content is shown. Touches are swallowed while it is visible.
 */
class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val progress = ProgressBar(context).apply { isIndeterminate = true }

    private val errorText = TextView(context).apply {
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    init {
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(errorText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // A translucent white is used only when no background came from XML.
        if (background == null) setBackgroundColor(Color.argb(0x60, 0xFF, 0xFF, 0xFF))
        // Clickable, so taps on the overlay do not reach the content under it.
        isClickable = true
        // Hidden until a show method is called.
        visibility = View.GONE
    }

    fun showLoading() {
        progress.visibility = View.VISIBLE
        errorText.visibility = View.GONE
        visibility = View.VISIBLE
    }

    /**
     * The children keep their state while hidden; the next showLoading or showError sets them
     * again.
     */
    fun hideLoading() {
        visibility = View.GONE
    }

    fun setLoading(loading: Boolean) {
        if (loading) showLoading() else hideLoading()
    }

    fun showContent() {
        hideLoading()
    }

    /**
     * A null message leaves the error text empty.
     */
    fun showError(message: String?) {
        progress.visibility = View.GONE
        errorText.text = message
        errorText.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    fun hide() {
        hideLoading()
    }
}
