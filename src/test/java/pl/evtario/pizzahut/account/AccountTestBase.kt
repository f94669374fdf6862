/*
 * Helpers for tests that drive MainActivity's account screens through their views. Each action
 * finds a view by id in a fragment's view. waitFor turns asynchronous work into a polling loop
 * over the main looper, so a test goes on only once the awaited fragment or dialog is really on
 * screen.
 */
package pl.evtario.pizzahut.account

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import pl.evtario.pizzahut.AppTestBase
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.MainActivity
import kotlin.random.Random

/** Driving the account screens of MainActivity as a user does. */
abstract class AccountTestBase : AppTestBase() {

    /** A new e-mail and phone number for each use: the backend keeps its accounts across the tests. */
    protected fun email() = "user${System.nanoTime()}@example.com"
    /**
     * The eight random digits follow the 5, so the result is always nine characters long: for
     * example, 5 and 12345678 give 512345678. The upper bound of nextInt is exclusive.
     */
    protected fun phone() = "5" + Random.nextInt(10000000, 100000000)

    protected val MainActivity.top: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** Idles the main looper until [done] holds, for up to 10 s (work on the io threads comes back to it). */
    protected fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is checked only after done, so the condition is always tried at least once.
        // fail throws an AssertionError, which is what ends the loop when time runs out.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("waited in vain for $what")
            Thread.sleep(20)
        }
    }

    protected inline fun <reified T : Fragment> MainActivity.waitForScreen(): T {
        // The test also waits for isResumed, not just the fragment's presence, so callers never
        // touch a fragment that is still being added. The property top is read again on each
        // check, because the container's fragment can change between polls.
        waitFor(T::class.java.simpleName) { top is T && top!!.isResumed }
        return top as T
    }

    protected fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)
    protected fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()
    protected fun Fragment.check(id: Int) { requireView().findViewById<CheckBox>(id).isChecked = true }
    protected fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    protected fun Fragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    /** The message of the dialog on screen, if one shows. */
    protected fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.body)?.text?.toString()

    protected fun waitForDialog(): String {
        waitFor("a dialog") { dialogMessage() != null }
        return dialogMessage()!!
    }

    protected fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
}
