/*
 * Shared steps for the ordering tests: from the app's start to a restaurant's menu, logging in or
 * going on as a guest, building a Margherita basket and moving on to payment. Screens are found by
 * fragment tag, and views by id or by shown text, scrolling every shown RecyclerView while a
 * target is not on screen. waitFor is the pump every step uses: it idles the main looper and
 * retries the condition, and on timeout fails with the dialog, the screen's texts, the fragments
 * and the last requests. toBasket holds a test back until the basket's opening evaluation is
 * answered and no HTTP call is running. at runs a block with the device's and backend's zones
 * shifted to a chosen local time.
 */
package pl.evtario.pizzahut.order

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import okhttp3.OkHttpClient
import org.junit.Assert.fail
import org.koin.KoinContext
import org.koin.dsl.context.emptyParameters
import org.koin.standalone.StandAloneContext
import org.robolectric.shadows.ShadowDialog
import pl.evtario.pizzahut.AppTestBase
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.MainActivity
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

/** Ordering from a restaurant's menu: the screens are reached and driven as a user does. */
abstract class OrderingTestBase : AppTestBase() {

    /**
     * Set by openMenu or startAsGuest, or by the test itself, before any view helper runs.
     */
    lateinit var activity: MainActivity

    /** From the app's start to the menu of a restaurant, by "order takeaway" on its details screen. */
    protected fun openMenu(restaurantId: Int = 2, started: Boolean = false): MainActivity {
        // With started, the app is already running with a user logged in, and only the
        // restaurant's details are opened.
        if (!started) {
            activity = startApp()
            logIn()
        }
        activity.showRestaurantDetails(restaurantId, LatLng(52.2, 21.0))
        waitFor("restaurant details") { activity.findViewById<View>(R.id.orderTakeaway)?.isShown == true }
        activity.findViewById<View>(R.id.orderTakeaway).performClick()
        // a user with a completed order may be asked to rate the app first
        waitFor("menu") { find("Nie teraz")?.performClick(); fragment("MenuScreenFragment") != null && find("Pizza") != null }
        return activity
    }

    /** A new user logs in by e-mail on the welcome screen. */
    protected fun logIn(email: String = "ola${System.nanoTime()}@example.com") {
        // The user is added to the backend first so the login succeeds; the nanoTime suffix keeps
        // e-mails unique across tests.
        backend.addUser(email, "Haslo123!", "Ola", "600300400")
        waitFor("welcome") { fragment("SelectLoginOptionFragment") != null }
        click(R.id.loginButton)
        waitFor("login") { fragment("LoginByMailFragment") != null }
        type(R.id.email, email)
        type(R.id.password, "Haslo123!")
        click(R.id.simpleNext)
        waitFor("main") { fragment("MainFragment") != null }
    }

    /** From the app's start, "order as guest" on the welcome screen, to the main screen. */
    protected fun startAsGuest() {
        activity = startApp()
        waitFor("welcome") { fragment("SelectLoginOptionFragment") != null }
        click(R.id.buyAsGuestButton)
        waitFor("main") { fragment("MainFragment") != null }
    }

    /**
     * isAdded drops a fragment that is still held under its tag but no longer added.
     */
    protected fun fragment(tag: String): Fragment? = activity.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isAdded }

    /** Idles the main looper until [done] holds, for up to 10 s (work on the io scheduler runs meanwhile). */
    protected fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            // A condition that throws, such as one reading a view not yet there, counts as not
            // reached rather than failing.
            if (runCatching(done).getOrDefault(false)) return
            if (System.currentTimeMillis() > until) fail("not reached: $what; dialog: ${dialogTexts()}; texts: ${texts()}; screens: ${activity.supportFragmentManager.fragments.map { it.tag + ":" + it.isResumed }}; last requests: " +
                backend.received.takeLast(8).joinToString { "${it.method} ${it.path}" } + "\nLAST BODY: " + backend.received.last { it.method != "GET" }.body)
            // A real sleep between rounds lets io-scheduler threads finish their work.
            Thread.sleep(20)
        }
    }

    protected fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    protected fun dialogTexts(): List<String> = dialog()?.window?.decorView?.let { texts(it) } ?: emptyList()

    /** The shown view whose text is [text], in the open dialog if there is one, else on the screen. */
    protected fun find(text: String, root: View? = null): TextView? {
        // When a dialog is open, only the dialog is searched, so text on the screen behind it is
        // not found.
        val r = root ?: dialog()?.window?.decorView ?: activity.window.decorView
        // A whole-text match among shown views only; the first one in depth-first order wins.
        if (r is TextView && r.isShown && r.text.toString() == text) return r
        if (r is ViewGroup) for (i in 0 until r.childCount) find(text, r.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * The text of every shown TextView under root, depth first; a hidden branch is skipped whole.
     */
    protected fun texts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the view showing [text] (or the row holding it), after scrolling lists until it is shown. */
    protected fun tap(text: String) {
        // scrollLists always returns true, so each failing round scrolls every shown list 400 px
        // and looks again.
        waitFor("\"$text\" shown") { find(text) != null || scrollLists() && find(text) != null }
        var v: View = find(text)!!
        // Climbs to the nearest clickable ancestor, so tapping a label inside a list row clicks
        // the row.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        idle()
    }

    /** The view [id] once shown, scrolling lists to it. */
    protected fun <T : View> view(id: Int): T {
        waitFor("view ${activity.resources.getResourceEntryName(id)}") {
            // Same search-then-scroll pattern as tap, keyed by id rather than text.
            activity.findViewById<View>(id)?.isShown == true || scrollLists() && activity.findViewById<View>(id)?.isShown == true
        }
        return activity.findViewById(id)
    }

    protected fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    protected fun type(id: Int, text: String) {
        // Sets the text directly, with no key events; idle runs whatever the change starts.
        view<TextView>(id).text = text
        idle()
    }

    /** Margherita from restaurant 2's menu, with garlic sauce from the extras popup, into the basket screen. */
    protected fun basketWithMargherita(started: Boolean = false, note: String? = null) {
        openMenu(started = started)
        margheritaToBasket(note)
    }

    /** Margherita from the menu shown, with [note] typed under it and garlic sauce from the extras popup, into the basket screen. */
    protected fun margheritaToBasket(note: String? = null) {
        tap("Pizza")
        tap("Margherita")
        waitFor("product details") { fragment("ProductDetailsFragment") != null }
        note?.let { type(R.id.productNote, it) }
        click(R.id.productScreenSubmit)
        waitFor("extras popup") { fragment("ProductPopupFragment") != null }
        tap("Sos czosnkowy")
        toBasket { click(R.id.gotoBasket) }
    }

    /**
     * The basket screen opened by [open], once the evaluation it sends as it opens (the promo cancel,
     * of lines the backend has evaluated, so each has its originUuid) is answered: a change made before
     * that answer is overwritten by it.
     */
    protected fun toBasket(open: () -> Unit) {
        // The request count before opening marks which evaluations are new.
        val sent = backend.received.size
        open()
        waitFor("basket") { fragment("BasketScreenFragment")?.isResumed == true }
        waitFor("basket evaluated") {
            // An evaluation counts when its body has as many originUuid keys as uuid keys, so
            // every line has been evaluated before; split gives one piece more than the key count
            // on both sides, e.g. 2 and 2 keys give 3 and 3. No OkHttp call may be running either,
            // so the answer is no longer in flight.
            backend.received.drop(sent).any { it.path.startsWith("/v2/order/evaluation") && it.body.split("\"uuid\"").size == it.body.split("\"originUuid\"").size } &&
                apiCallsRunning() == 0
        }
    }

    private fun apiCallsRunning(): Int {
        // The app's OkHttpClient registered under the name default in the Koin context; its
        // dispatcher counts the calls in flight.
        val context = StandAloneContext.koinContext as KoinContext
        return context.resolveInstance<OkHttpClient>(OkHttpClient::class, emptyParameters()) { context.beanRegistry.searchByName("default", OkHttpClient::class) }
            .dispatcher.runningCallsCount()
    }

    /** The payment screen of a takeaway of [basketWithMargherita], picked up by Ala. */
    protected fun takeawayPayment(note: String? = null) {
        basketWithMargherita(note = note)
        type(R.id.basketTakeawayCodeInput, "Ala")
        click(R.id.basketScreenSubmit)
        toPayment()
    }

    /** Next on the customer data, once filled in (a logged-in user's name comes from the profile, loaded meanwhile). */
    protected fun toPayment() {
        waitFor("customer data") { fragment("LoginFragment") != null && activity.findViewById<TextView>(R.id.name).text.isNotEmpty() }
        click(R.id.simpleNext)
        waitFor("payment") { fragment("PaymentFragment") != null }
    }

    /** Cash on the payment screen: the order is submitted and its status shown, with the rate dialog a paid order brings (once a test) answered "Nie teraz". */
    protected fun payCash() {
        // Cash is chosen before submit, which the backend records as the paymentType CASH.
        click(R.id.cash)
        click(R.id.basketScreenSubmit)
        waitFor("order status") { fragment("OrderStatusFragment") != null }
        // tap waits up to 10 s for "Nie teraz" to be shown before clicking it.
        tap("Nie teraz")
    }

    /**
     * Scrolls every shown RecyclerView in the window 400 px down and idles; it returns true so it
     * can sit inside && chains.
     */
    private fun scrollLists(): Boolean {
        fun all(v: View): List<RecyclerView> = when (v) {
            is RecyclerView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
            else -> emptyList()
        }
        all(activity.window.decorView).filter { it.isShown }.forEach { it.scrollBy(0, 400) }
        idle()
        return true
    }

    /** The local time of the device and of the backend's opening hours set to [time] while [block] runs. */
    protected fun at(time: LocalTime, block: () -> Unit) {
        // The offset that makes UTC now read as time, cut toward zero to whole minutes: e.g. 12:00
        // wanted at UTC 09:30:40 gives (43200 − 34240) / 60 * 60 = 8940 s.
        var seconds = (time.toSecondOfDay() - LocalTime.now(ZoneOffset.UTC).toSecondOfDay()) / 60 * 60
        // Folded into (−12 h, +12 h]: e.g. 23:30 wanted at UTC 01:00 gives 84600 − 3600 = 81000 s,
        // less 86400 = −5400 s, and UTC 01:00 minus 1:30 reads 23:30.
        if (seconds > 12 * 3600) seconds -= 24 * 3600 else if (seconds <= -12 * 3600) seconds += 24 * 3600
        val zone = ZoneOffset.ofTotalSeconds(seconds)
        // Both old zones are saved, so finally puts them back even when block fails.
        val (oldDefault, oldZone) = TimeZone.getDefault() to backend.zone
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        backend.zone = zone
        try {
            block()
        } finally {
            TimeZone.setDefault(oldDefault)
            backend.zone = oldZone
        }
    }

    /**
     * Formats the resource string with args, as the app shows it.
     */
    protected fun string(id: Int, vararg args: Any): String = activity.getString(id, *args)
}
