/*
 * Drives the account journeys through the app's own screens, from a fresh start each time: welcome
 * screen, guest entry, the side menu, login by e-mail, registration confirmed by an SMS code,
 * password reset and an expired session. Tests move only by taps, typing and side menu actions and
 * wait for the fragment each step must reach. The shared backend is seeded with users before a
 * test and read afterwards for the codes, links, messages and profiles the app made it produce.
 */
package pl.evtario.pizzahut.account

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.MainActivity
import pl.evtario.pizzahut.ui.coupons.CouponsScreenFragment
import pl.evtario.pizzahut.ui.information.InformationFragment
import pl.evtario.pizzahut.ui.login.LoginByMailFragment
import pl.evtario.pizzahut.ui.login.RestorePasswordFragment
import pl.evtario.pizzahut.ui.login.SelectLoginOptionFragment
import pl.evtario.pizzahut.ui.login.register.RegisterFragment
import pl.evtario.pizzahut.ui.main.MainFragment
import pl.evtario.pizzahut.ui.menu.MenuScreenFragment
import pl.evtario.pizzahut.ui.order.OrderListFragment
import pl.evtario.pizzahut.ui.profile.EditProfileFragment
import pl.evtario.pizzahut.ui.profile.MyProfileFragment
import pl.evtario.pizzahut.ui.restaurants.RestaurantsListFragment

/** The account jobs driven through their screens from the app's start (J1–J7, J35 in the notes). */
class AccountJobsTest : AccountTestBase() {

    /**
     * The one NavigationView that holds both the menu items and the header with the login,
     * register and edit buttons.
     */
    private val MainActivity.drawer get() = findViewById<NavigationView>(R.id.sideMenuView)

    private fun MainActivity.openItem(id: Int) {
        // Runs the item as a tap would, without opening the drawer; the idle lets the navigation
        // it starts take place.
        drawer.menu.performIdentifierAction(id, 0)
        idle()
    }

    /** From the welcome screen to the main screen, logged in by e-mail. */
    private fun logIn(app: MainActivity, email: String, password: String) {
        // Assumes a first start, where the welcome screen comes before the login form.
        app.waitForScreen<SelectLoginOptionFragment>().tap(R.id.loginButton)
        with(app.waitForScreen<LoginByMailFragment>()) {
            type(R.id.email, email)
            type(R.id.password, password)
            tap(R.id.simpleNext)
        }
        // Callers go on from the main screen with the user logged in.
        app.waitForScreen<MainFragment>()
    }

    /** J1, J3: the first start shows the welcome screen; ordering as a guest leads on, and the next start skips it. */
    @Test
    fun firstStartWelcomesThenGuestGoesToMainScreen() {
        val app = startApp()
        app.waitForScreen<SelectLoginOptionFragment>().tap(R.id.buyAsGuestButton)
        app.waitForScreen<MainFragment>()

        // A second launch in the same test keeps what the first one stored, so it must reach the
        // main screen without the welcome screen.
        startApp().waitForScreen<MainFragment>()
    }

    /** J2: the side menu of a guest, and what its items open. */
    @Test
    fun sideMenuOpensItsScreens() {
        val app = startApp()
        app.waitForScreen<SelectLoginOptionFragment>().tap(R.id.buyAsGuestButton)
        app.waitForScreen<MainFragment>()
        app.toggleSideMenu()
        idle()
        // A guest has neither log out nor profile in the menu.
        assertFalse(app.drawer.menu.findItem(R.id.drawer_logout).isVisible)
        assertFalse(app.drawer.menu.findItem(R.id.drawer_profile).isVisible)

        app.openItem(R.id.drawer_info)
        app.waitForScreen<InformationFragment>()
        app.openItem(R.id.drawer_menu)
        app.waitForScreen<MenuScreenFragment>()
        app.openItem(R.id.drawer_coupons)
        // Coupons need an account, so a guest is sent to the login form instead.
        app.waitForScreen<LoginByMailFragment>()
        app.openItem(R.id.drawer_home)
        app.waitForScreen<MainFragment>()
        // restaurants: where the device knows no location, the list of them
        shadowOf(app.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        with(shadowOf(app.getSystemService(LocationManager::class.java))) {
            // Permissions are granted but both providers are off, so the device has no position to
            // offer.
            setProviderEnabled(LocationManager.GPS_PROVIDER, false)
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        }
        app.openItem(R.id.drawer_restaurants)
        app.waitForScreen<RestaurantsListFragment>()
        app.openItem(R.id.drawer_home)
        app.waitForScreen<MainFragment>()
        // The header of a guest offers login and register buttons.
        app.drawer.getHeaderView(0).findViewById<View>(R.id.loginButton).performClick()
        app.waitForScreen<LoginByMailFragment>()
        // Home first, as the login form replaced the main screen.
        app.openItem(R.id.drawer_home)
        app.drawer.getHeaderView(0).findViewById<View>(R.id.registerButton).performClick()
        app.waitForScreen<RegisterFragment>()
    }

    /** J4, J5: log in by e-mail and password, the side menu of the logged user, then log out. */
    @Test
    fun logsInAndOut() {
        val email = email()
        // Seeds an account with e-mail, password, name and phone number, so logging in needs no
        // registration.
        backend.addUser(email, "secret123", "Anna", "500100200")
        val app = startApp()
        logIn(app, email, "secret123")

        // Polled rather than asserted once: the menu changes only after the login result has come
        // back.
        waitFor("the logged side menu") { app.drawer.menu.findItem(R.id.drawer_logout).isVisible }
        waitFor("the user's name") { app.drawer.getHeaderView(0).findViewById<TextView>(R.id.name)?.text?.toString() == "Anna" }
        app.openItem(R.id.drawer_coupons)
        app.waitForScreen<CouponsScreenFragment>()
        app.openItem(R.id.drawer_history)
        app.waitForScreen<OrderListFragment>()
        app.openItem(R.id.drawer_profile)
        app.waitForScreen<MyProfileFragment>()
        // The header's edit button of a logged-in user opens the profile form.
        app.drawer.getHeaderView(0).findViewById<View>(R.id.edit).performClick()
        app.waitForScreen<EditProfileFragment>()

        app.openItem(R.id.drawer_logout)
        // After log out the menu is the guest's again.
        waitFor("the guest side menu") { !app.drawer.menu.findItem(R.id.drawer_logout).isVisible }
        // The guest header with its login button is back.
        assertNotNull(app.drawer.getHeaderView(0).findViewById<View>(R.id.loginButton))
    }

    /** J6: register with a phone number, confirm it by the SMS code, activate by the link and log in. */
    @Test
    fun registersWithSmsCode() {
        // A fresh e-mail and phone number for each test, as all tests in the sandbox share one
        // backend.
        val email = email()
        val phone = phone()
        val app = startApp()
        app.waitForScreen<SelectLoginOptionFragment>().tap(R.id.registerButton)
        val register = app.waitForScreen<RegisterFragment>()
        with(register) {
            type(R.id.name, "Jan")
            type(R.id.email, email)
            type(R.id.phoneNumber, phone)
            type(R.id.password, "secret123")
            check(R.id.acceptTerms)
            tap(R.id.simpleNext)
        }
        // The code box appears only after the server has accepted the form and sent the SMS.
        waitFor("the SMS code box") { register.shown(R.id.smsCodeContainer) }
        // the SMS the backend sent reaches the app as the SMS Retriever hands it on, and fills in the code
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.packageName)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, backend.messages.last { it.to == phone }.text))
        // The box must hold exactly the code the backend generated, which shows the app took it
        // from the message text.
        waitFor("the code filled in") { register.text(R.id.smsCode) == backend.lastCode(phone) }
        register.tap(R.id.smsNext)

        val login = app.waitForScreen<LoginByMailFragment>()
        // After the SMS step the app goes to the login form with its first-login hint, not
        // straight to the main screen.
        assertEquals(string(R.string.first_login_hint), login.text(R.id.errorText))
        // The confirmed number is stored on the profile; a wrong code leaves it empty.
        assertEquals(phone, backend.profile(email)!!.path("phoneNo").asText())
        // Following the activation link is what allows the login below; it returns true when the
        // backend accepts it.
        assertTrue(backend.followLink(backend.lastLink(email)!!))
        login.type(R.id.email, email)
        login.type(R.id.password, "secret123")
        login.tap(R.id.simpleNext)
        app.waitForScreen<MainFragment>()
    }

    /** J7: ask for a password reset link from the login screen; the new password set by it logs in. */
    @Test
    fun restoresPassword() {
        val email = email()
        backend.addUser(email, "secret123", "Ewa")
        val app = startApp()
        app.waitForScreen<SelectLoginOptionFragment>().tap(R.id.loginButton)
        app.waitForScreen<LoginByMailFragment>().tap(R.id.forgotPasswordButton)
        val restore = app.waitForScreen<RestorePasswordFragment>()
        restore.type(R.id.email, email)
        restore.tap(R.id.sendButton)
        // The app reports success in a dialog once the reset link is sent.
        assertEquals(string(R.string.restore_password_success), waitForDialog())
        // The link sets a new password, which the login below must accept.
        assertTrue(backend.followLink(backend.lastLink(email)!!, "newsecret1"))

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        // Cancel on the reset screen returns to the login form.
        restore.tap(R.id.cancel)
        with(app.waitForScreen<LoginByMailFragment>()) {
            type(R.id.email, email)
            type(R.id.password, "newsecret1")
            tap(R.id.simpleNext)
        }
        app.waitForScreen<MainFragment>()
    }

    /** J35: once the session expires, the next request sends the user to the login screen. */
    @Test
    fun expiredSessionAsksToLogInAgain() {
        val email = email()
        backend.addUser(email, "secret123", "Olga")
        val app = startApp()
        logIn(app, email, "secret123")

        // Invalidates every token the backend has issued, including this user's.
        backend.expireTokens()
        app.openItem(R.id.drawer_history)
        // Opening order history makes a request that now fails as unauthorized; the app shows the
        // login form with its own error text.
        assertEquals(string(R.string.error_unauthorized), app.waitForScreen<LoginByMailFragment>().text(R.id.errorText))
        // The user is also logged out.
        waitFor("the guest side menu") { !app.drawer.menu.findItem(R.id.drawer_logout).isVisible }
    }
}
