/*
 * Robolectric tests that run the account screens of MainActivity end to end against the test
 * backend, checking each result both on screen and in the backend's stored profile. Every test
 * calls start() first, because all helpers read the activity it sets. loggedIn and editProfile
 * create a fresh account and walk the app's own screens to the one under test. Each helper action
 * idles the main looper after its step. waitFor polls until work from other threads reaches the
 * screen or the backend, and when it gives up it reports the current screen's texts and any
 * dialog.
 */
package pl.evtario.pizzahut.account

import android.app.Dialog
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import pl.evtario.pizzahut.api.DeliveryType
import pl.evtario.pizzahut.ui.AddressRepositoryLazy
import java.io.ByteArrayInputStream
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import pl.evtario.pizzahut.AppTestBase
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.AnalyticsHelper
import pl.evtario.pizzahut.ui.MainActivity
import pl.evtario.pizzahut.ui.RestaurantRepositoryLazy
import pl.evtario.pizzahut.ui.MainNavigationInterface.NavigationAction
import pl.evtario.pizzahut.ui.MainNavigationInterface.NavigationActionType

/**
 * Native graphics mode makes Bitmap.createBitmap and compress produce real image bytes, which the
 * avatar test hands to the app as a picked picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** Account jobs part 2: customer data rules, coupons, profile, invoices, information, rating. */
class CustomerProfileInvoicesTest : AppTestBase() {

    /**
     * Set only by start(). Every helper reads it, so a test that skips start() fails with an
     * uninitialized-property error.
     */
    private lateinit var main: MainActivity

    private fun string(id: Int) = main.getString(id)

    /**
     * The !! makes the test fail at once if the container holds no fragment.
     */
    private fun top(): Fragment = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!

    /**
     * T is taken from the call site, so asking for the wrong view type fails with a
     * ClassCastException where the value is used.
     */
    private fun <T : View> view(id: Int): T = top().requireView().findViewById(id)

    /**
     * Idling after setText lets work posted by text listeners run before the next step reads the
     * screen.
     */
    private fun type(id: Int, text: String) = view<EditText>(id).setText(text).also { idle() }

    private fun click(id: Int) = view<View>(id).performClick().also { idle() }

    /** Idles the main looper until [done] holds (RxJava work runs on other threads), at most 10 s. */
    private fun waitFor(seconds: Int = 10, done: () -> Boolean) {
        // The loop condition is tested first, so done is never called when seconds is zero.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            idle()
            // An exception from done, such as a view not yet inflated or a !! on a profile not yet
            // stored, counts as not done rather than failing the test.
            if (runCatching(done).getOrDefault(false)) return
            Thread.sleep(20)
        }
        throw AssertionError("not reached in $seconds s; screen: ${top().javaClass.simpleName}, texts: ${texts(top().requireView())}, dialog: ${dialogTexts()}")
    }

    /**
     * The walk is depth-first in child order. Buttons and EditTexts are TextViews, so their texts
     * are included too.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only the latest dialog counts, and only while it is showing. A dismissed one yields null.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun dialogTexts() = dialog()?.window?.decorView?.let { texts(it) } ?: emptyList()

    /** Waits for a dialog showing [text]. */
    private fun waitForDialog(text: String) = waitFor { text in dialogTexts() }

    /** A fresh activated account in the backend, logged in through the app's own login screen. */
    private fun loggedIn(): String {
        val email = "user${System.nanoTime()}@example.com"
        // The phone number is "60" followed by seven random digits: for example, 1234567 gives the
        // nine-digit 601234567. The name Anna is what later steps expect to see prefilled.
        backend.addUser(email, "Secret123", "Anna", "60${(1000000..9999999).random()}")
        main.showLoginScreen()
        idle()
        type(R.id.email, email)
        type(R.id.password, "Secret123")
        click(R.id.simpleNext)
        // Login is done only when the main screen's fragment is in the container.
        waitFor { top().tag == "MainFragment" }
        return email
    }

    private fun start() {
        main = startApp()
    }

    /**
     * Acts as tapping the drawer item, without opening the drawer first.
     */
    private fun drawer(item: Int) = main.findViewById<NavigationView>(R.id.sideMenuView).menu.performIdentifierAction(item, 0).also { idle() }

    /**
     * RecyclerView binds rows only during layout, so it is measured and laid out by hand in a 720
     * by 5000 box. Without this, rows would not be found by position and their texts would be
     * missing.
     */
    private fun recycler(id: Int) = view<RecyclerView>(id).also { it.measure(0, 0); it.layout(0, 0, 720, 5000) }

    /**
     * The !! fails the test if no row at that position was laid out.
     */
    private fun row(id: Int, position: Int): View = recycler(id).findViewHolderForAdapterPosition(position)!!.itemView

    /** Clicks [button] of the dialog on top. */
    private fun answer(button: Int) = dialog()!!.findViewById<View>(button).performClick().also { idle() }

    /** The basket of an order in progress, for takeaway from the backend's first restaurant, as picking a restaurant leaves it. */
    private fun takeawayBasket() {
        var set = false
        // setRestaurant runs asynchronously. The flag is set only by its subscriber, so the basket
        // below is always created after the restaurant has been stored.
        AddressRepositoryLazy(main, "")().setRestaurant(1, DeliveryType.TAKEAWAY).subscribe { set = true }
        waitFor { set }
        RestaurantRepositoryLazy(main, "")().createEmptyOrderBasket()
    }

    /** The edit-profile screen of a fresh logged-in user, reached through the drawer and My profile. */
    private fun editProfile(): String {
        val email = loggedIn()
        drawer(R.id.drawer_profile)
        click(R.id.edit)
        // The form is filled from the profile asynchronously. Waiting for the name from loggedIn
        // means the later edits are not overwritten when the profile arrives.
        waitFor { view<EditText>(R.id.editProfileName).text.toString() == "Anna" }
        return email
    }

    /**
     * The backend's stored profile as a JSON tree. The !! fails if the account does not exist, so
     * the deletion test calls backend.profile itself to get null.
     */
    private fun profile(email: String) = backend.profile(email)!!

    @Test
    fun customerDataIsCheckedFieldByField() {
        start()
        takeawayBasket()
        main.showAsGuestScreent(NavigationAction(NavigationActionType.SHOW_PAYMENT_SCREEN), false)
        idle()
        // Each refusal dismisses its dialog, so the next wait sees only the dialog raised by the
        // next submit. Fields are filled one at a time, so each submit trips the check for the
        // first field still wrong: name, email, phone, then terms.
        fun refused(message: Int) {
            click(R.id.simpleNext)
            waitForDialog(string(message))
            dialog()!!.dismiss()
            idle()
        }
        refused(R.string.name_error)
        type(R.id.name, "Jan")
        refused(R.string.email_error)
        type(R.id.email, "jan@example.com")
        refused(R.string.tel_no_empty)
        type(R.id.phoneNumber, "600 100 200")
        refused(R.string.error_terms)
        view<CheckBox>(R.id.acceptTerms).isChecked = true
        // The letters O stand where the zeros were. The field is not empty, so it passes the
        // emptiness check and fails only the number format check.
        type(R.id.phoneNumber, "600 1OO 2OO")
        refused(R.string.tel_no_error)
        // Every submit was refused, so the screen is still the customer data form.
        assertEquals("LoginFragment", top().tag)
    }

    @Test
    fun couponsNeedLoginThenList() {
        start()
        drawer(R.id.drawer_coupons)
        // Without a login, the coupons item opens the login screen instead.
        assertEquals("LoginByMailFragment", top().tag)
        loggedIn()
        drawer(R.id.drawer_coupons)
        waitFor { (view<RecyclerView>(R.id.couponsScreenRecycler).adapter?.itemCount ?: 0) > 0 }
        assertTrue("Zestaw Duet taniej" in texts(recycler(R.id.couponsScreenRecycler)))
    }

    @Test
    fun profileEditsNameConsentsPhoneAndPassword() {
        start()
        val email = editProfile()
        type(R.id.editProfileName, "Ewa")
        click(R.id.nameSubmit)
        // Each change is confirmed in the backend, not just on screen, before the next form
        // section is used.
        waitFor { profile(email)["firstName"].asText() == "Ewa" }

        // Ticking the checkbox alone sends the agreement. The wait proves that no submit button is
        // needed.
        view<CheckBox>(R.id.acceptEmail).performClick()
        waitFor { profile(email)["agreements"]["acceptMarketingEmailAgreement"].asBoolean() }

        type(R.id.editProfilePhoneNumber, "601 222 333")
        click(R.id.phoneSubmit)
        waitFor { view<View>(R.id.smsCodeContainer).visibility == View.VISIBLE }
        // The code is looked up under the number without spaces, which is also how the backend
        // stores the phone number below.
        type(R.id.smsCode, backend.lastCode("601222333")!!)
        click(R.id.smsNext)
        waitFor { profile(email)["phoneNo"].asText() == "601222333" }

        type(R.id.oldPassword, "Secret123")
        type(R.id.newPassword, "Secret456")
        type(R.id.newPasswordRepeat, "Secret456")
        click(R.id.passwordSubmit)
        waitFor { ShadowToast.showedToast(string(R.string.change_password_success)) }
    }

    @Test
    fun profileRefusesWrongPasswordAndChangesEmail() {
        start()
        val email = editProfile()
        type(R.id.oldPassword, "Wrong1234")
        type(R.id.newPassword, "Secret456")
        type(R.id.newPasswordRepeat, "Secret456")
        click(R.id.passwordSubmit)
        // A wrong old password shows as an error on that field once the backend has answered. This
        // is why the test waits instead of asserting right away.
        waitFor { view<EditText>(R.id.oldPassword).error != null }

        // Prefixing new keeps the address unique, because the original one is fresh per run.
        val newEmail = "new$email"
        type(R.id.editProfileEmail, newEmail)
        click(R.id.emailSubmit)
        // The test waits for both the mailed link and the app's dialog, so the app has finished
        // handling the change before the link is followed.
        waitFor { backend.lastLink(newEmail) != null && dialog() != null }
        assertTrue(backend.followLink(backend.lastLink(newEmail)!!))
        // After the link is followed, the same account is found under the new address with its
        // name unchanged.
        assertEquals("Anna", profile(newEmail)["firstName"].asText())
    }

    @Test
    fun profileTakesAnAvatarFromTheGallery() {
        start()
        val email = editProfile()
        click(R.id.editProfileAvatarView)
        val text = Uri.parse("content://media/external/file/2") // a file that is no picture is passed over
        shadowOf(main.contentResolver).registerInputStream(text, ByteArrayInputStream("tekst".toByteArray()))
        // nextStartedActivityForResult takes the pick request off the queue. A second avatar click
        // is therefore needed to get a new request for the real picture.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(text))
        click(R.id.editProfileAvatarView)
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picture = Uri.parse("content://media/external/images/1")
        // A 300 by 200 bitmap compressed as JPEG at quality 90 gives the app a readable picture to
        // upload.
        val jpeg = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        shadowOf(main.contentResolver).registerInputStream(picture, ByteArrayInputStream(jpeg))
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        // The link becomes non-empty only once the backend has stored the uploaded avatar.
        waitFor { profile(email)["avatarLink"].asText().isNotEmpty() }
    }

    @Test
    fun profileDeletesTheAccount() {
        start()
        val email = editProfile()
        click(R.id.deleteAccount)
        // The question is checked without waiting, because the confirmation dialog shows during
        // the click itself.
        assertTrue(string(R.string.delete_account_question) in dialogTexts())
        answer(R.id.yes)
        waitForDialog(string(R.string.delete_account_message))
        // backend.profile is called directly, because the profile helper would fail on the null
        // expected here.
        assertNull(backend.profile(email))
    }

    @Test
    fun invoicesAreAddedEditedAndDeleted() {
        start()
        val email = loggedIn()
        drawer(R.id.drawer_profile)
        click(R.id.invoice)
        waitFor { top().tag == "InvoicesListFragment" }
        click(R.id.toolbarAddInvoice)
        addInvoice(main)
        waitFor { profile(email)["invoices"].size() == 1 }
        // The list is awaited separately from the backend, because it reloads after the save.
        waitFor { (recycler(R.id.invoicesListRecycler).adapter?.itemCount ?: 0) == 1 }

        row(R.id.invoicesListRecycler, 0).findViewById<View>(R.id.invoiceItemEdit).performClick()
        idle()
        // The edit form opens filled from the stored invoice.
        assertEquals("5260250274", view<EditText>(R.id.nip).text.toString())
        type(R.id.companyName, "Firma Nowa")
        click(R.id.next)
        waitFor { profile(email)["invoices"][0]["companyName"].asText() == "Firma Nowa" }

        // Waiting for the new name in the list makes sure row 0 was rebound with the edited
        // invoice before its remove button is clicked.
        waitFor { "Firma Nowa" in texts(recycler(R.id.invoicesListRecycler)) }
        row(R.id.invoicesListRecycler, 0).findViewById<View>(R.id.invoiceItemRemove).performClick()
        idle()
        answer(R.id.yes)
        waitFor { profile(email)["invoices"].size() == 0 }
    }

    @Test
    fun invoiceWithWrongNipIsRefused() {
        start()
        val email = loggedIn()
        main.showInvoicesListScreen()
        waitFor { top().tag == "InvoicesListFragment" }
        click(R.id.toolbarAddInvoice)
        addInvoice(main, "5260250275")
        waitFor { view<EditText>(R.id.nip).error != null }
        // The refused NIP leaves the backend's invoices empty.
        assertEquals(0, profile(email)["invoices"].size())
    }

    @Test
    fun guestInvoiceIsCheckedOnTheDevice() {
        start()
        // No login here, so the form's checks run on the device and their errors are asserted
        // without any wait.
        main.showInvoicesListScreen()
        idle()
        click(R.id.toolbarAddInvoice)
        type(R.id.postalCode, "00950")
        type(R.id.nip, "5260250275")
        click(R.id.next)
        assertEquals(string(R.string.field_cannot_be_empty), view<EditText>(R.id.companyName).error.toString())
        assertEquals(string(R.string.field_cannot_be_empty), view<EditText>(R.id.city).error.toString())
        assertEquals(string(R.string.invalid_post_code), view<EditText>(R.id.postalCode).error.toString())
        assertEquals(string(R.string.invalid_nip), view<EditText>(R.id.nip).error.toString())

        addInvoice(main)
        // A valid guest invoice hides the form and appears in the list at once.
        assertEquals(View.GONE, view<View>(R.id.addInvoiceDataForm).visibility)
        assertTrue("Firma" in texts(recycler(R.id.invoicesListRecycler)))
    }

    @Test
    fun informationSendsHelpMailAndShowsRegulations() {
        start()
        drawer(R.id.drawer_info)
        click(R.id.help)
        val chooser = shadowOf(main).nextStartedActivity
        // The help action starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(string(R.string.info_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("1.8.09, "))

        click(R.id.regs)
        assertEquals("RegulationsFragment", top().tag)
        // The regulations screen's WebView is found by a depth-first search of its view tree.
        val web = findWebView(top().requireView())!!
        assertEquals(string(R.string.regs_url), shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun rateDialogFollowsTheFirstCompletedOrder() {
        start()
        // The backend's clock and status step are saved here and restored in the finally block, so
        // tests after this one see the backend's own values.
        val clock = backend.now
        val step = backend.statusStepMillis
        // An hour when the restaurant is open; each order status lasts a moment.
        val open = java.time.LocalDate.now().atTime(11, 0).toInstant(java.time.ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis()
        backend.now = { System.currentTimeMillis() + open }
        backend.statusStepMillis = 1
        try {
            loggedIn()
            takeawayBasket()
            var added: Any? = null
            val restaurants = RestaurantRepositoryLazy(main, "")()
            // Only the first menu emission is used. Product 401 is searched for across all
            // categories, and first throws if it is absent.
            restaurants.getCurrentMenu().firstOrError().flatMap { menu ->
                restaurants.addProductToBasket(menu.menu.categories!!.flatMap { it.products.values }.first { it.id == 401 }).firstOrError()
            }.subscribe({ added = it }, { added = it })
            waitFor { added != null }
            (added as? Throwable)?.let { throw AssertionError("product not added", it) }
            // The basket takes the pickup pass from the user's name; the customer data come from the profile.
            main.showBasketSummaryScreen(false)
            waitFor { top().tag == "BasketScreenFragment" && recycler(R.id.basketScreenRecycler).childCount > 0 }
            click(R.id.basketScreenSubmit)
            // The customer form is prefilled from the profile, so waiting for the name means it
            // has loaded before the test moves on.
            waitFor { view<EditText>(R.id.name).text.toString() == "Anna" }
            click(R.id.simpleNext)
            waitFor { top().tag == "PaymentFragment" }
            click(R.id.cash)
            click(R.id.basketScreenSubmit)
            waitFor { top().tag == "OrderStatusFragment" }
            // The test allows 12 seconds instead of the default 10, for the order to run through
            // its statuses before the rating dialog appears.
            waitFor(12) { dialog()?.findViewById<View>(R.id.rate) != null }
            // The shared preference records that the dialog was shown.
            assertTrue(main.getSharedPreferences("rate_dialog", 0).getBoolean("wasRateDialogShown", false))
            answer(R.id.rateCancel)
        } finally {
            backend.now = clock
            backend.statusStepMillis = step
        }
    }

    /**
     * Returns the first WebView found depth-first, or null if the tree has none.
     */
    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findWebView(v.getChildAt(it)) }
        else -> null
    }
}
