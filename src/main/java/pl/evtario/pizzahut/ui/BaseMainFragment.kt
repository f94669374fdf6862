/*
 * Base for main-screen fragments: it inflates the layout the subclass names, reports a screen view
 * to analytics on every resume, and can show an overlay tutorial pointing at a target view.
 * showTutorial builds a GuideView, records which tutorial type was used in preferences, and posts
 * the actual display after a delay. The posted task shows the guide only if tutorialInProgress is
 * still true, so an onPause or removeTutorial in between stops it. drawerLocked is set while a
 * tutorial is pending and cleared on dismiss or removal, for other code to read.
 */
package pl.evtario.pizzahut.ui

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import org.koin.android.ext.android.inject
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.base.App
import pl.evtario.pizzahut.base.ViewLifecycleFragment
import pl.evtario.pizzahut.util.getDimen
import pl.evtario.pizzahut.util.getStatusBarHeight
import pl.evtario.pizzahut.view.ext.GuideView

abstract class BaseMainFragment : ViewLifecycleFragment() {
    private var guideView: GuideView? = null
    var tutorialInProgress = false
    /**
     * Built without a looper argument, so it uses the looper of the thread that constructs the
     * fragment; removeTutorial clears every post on it.
     */
    private val tutorialHandler = Handler()

    /**
     * Read on each access; holds the per-type played flags written in showTutorial.
     */
    val tutorialPrefs: SharedPreferences
        get() = App.instance.getSharedPreferences("tutorialPrefs", Activity.MODE_PRIVATE)

    val defaultPrefs: SharedPreferences
        get() = App.instance.getSharedPreferences("default", Activity.MODE_PRIVATE)

    val navigation: MainNavigationInterface?
        get() = activity as MainNavigationInterface?

    lateinit var currentView: View

    abstract val screenNameResId: Int

    abstract val viewLayoutId: Int

    var drawerLocked = false

    val analyticsHelper by inject<AnalyticsHelper>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        currentView = inflater.inflate(viewLayoutId, container, false)
        return currentView
    }

    /**
     * True means a visible tutorial was just dismissed, so back can be treated as consumed;
     * overrides should call super to keep that.
     */
    open fun onBackPressed(): Boolean {
        return removeTutorial()
    }

    fun hideKeyboard() {
        context?.let { ctx ->
            val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val activity = context as Activity
            // The focused view's window token is what the input method needs; with no focused view
            // nothing is hidden.
            val view = activity.currentFocus
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag makes an already posted show task skip, so a tutorial scheduled just
        // before pausing never appears.
        tutorialInProgress = false
    }

    fun showTutorial(
        playOn: View,
        message: String,
        type: TutorialType = TutorialType.NONE,
        gravity: GuideView.VerticalGravity = GuideView.VerticalGravity.auto,
        holePadding: Int = 0,
        holeRoundingSize: Int = getDimen(R.dimen.tutorial_rounding_size).toInt(),
        delay: Long = 250L,
        clickThroughHole: Boolean = false,
        skipButtonGravity: Int = Gravity.RIGHT,
        action: (View) -> Unit = {}
    ) {
        // The played flag is written when the tutorial is scheduled, not when it appears; NONE
        // writes nothing.
        when (type) {
            TutorialType.ADDRESS -> tutorialPrefs.edit().putBoolean("addressTutorialPlayed", true).apply()
            TutorialType.PAYMENT -> tutorialPrefs.edit().putBoolean("paymentTutorialPlayed", true).apply()
            TutorialType.MENU_CATEGORY -> tutorialPrefs.edit().putBoolean("menuCategoryTutorialPlayed", true).apply()
            else -> Unit
        }

        guideView = GuideView.Builder(requireContext())
            .setContentText(message)
            .setHorizontalGravity(GuideView.HorizontalGravity.center)
            .setDismissType(GuideView.DismissType.anywhere)
            .setTargetView(playOn)
            .setContentTextSize(resources.getDimensionPixelSize(R.dimen.tutorial_font_size))
            .setDimColor(0x90000000.toInt())
            .setOnClickListener { action(it) }
            .setVerticalGravity(gravity)
            .setHolePadding(holePadding)
            .setHoleRoundingSize(holeRoundingSize)
            .setClickThroughHole(clickThroughHole)
            .build()
        tutorialInProgress = true
        // Passing guideView as root attaches the skip layout directly as its child.
        LayoutInflater.from(requireContext()).inflate(R.layout.button_skip_alt, guideView)
        // Top padding becomes the status bar height so the skip button stays below the status bar.
        guideView?.findViewById<FrameLayout>(R.id.skipContainer)?.let { container ->
            container.findViewById<FrameLayout>(R.id.skipContainer)?.setPadding(
                container.paddingLeft,
                getStatusBarHeight(),
                container.paddingRight,
                container.paddingBottom
            )
        }
        guideView?.setOnDismissListener(object : GuideView.DismissListener {
            override fun onDismiss(view: View) {
                drawerLocked = false
            }
        })

        guideView?.let { guide ->
            with(guide) {
                // The gravity is written into the existing FrameLayout params; the default
                // Gravity.RIGHT puts skip on the right.
                findViewById<Button>(R.id.skip).layoutParams.apply { (this as FrameLayout.LayoutParams).gravity = skipButtonGravity }
                findViewById<Button>(R.id.skip).setOnClickListener {
                    guide.dismiss()
                }
                drawerLocked = true
                // With the default 250 ms, a removeTutorial at 100 ms removes this task; an
                // onPause at 100 ms leaves it queued but the flag check stops the show.
                tutorialHandler.postDelayed(object : Runnable {
                    override fun run() {
                        if (tutorialInProgress) {
                            guide.show()
                            tutorialInProgress = false
                        }
                    }
                }, delay)
            }
        }
    }

    /**
     * Always cancels pending shows and unlocks the drawer; returns true only when a guide was
     * actually showing and got dismissed.
     */
    fun removeTutorial(): Boolean {
        tutorialHandler.removeCallbacksAndMessages(null)
        drawerLocked = false
        if (guideView?.isShowing == true) {
            guideView?.dismiss()
            return true
        }
        return false
    }

    enum class TutorialType {
        ADDRESS,
        MENU_CATEGORY,
        PAYMENT,
        NONE
    }

    override fun onResume() {
        super.onResume()
        // The screen name comes from the subclass's string resource, resolved on each resume.
        activity?.let { act ->
            analyticsHelper.viewScreen(act, getString(screenNameResId))
        }
    }
}
