/*
 * Checks the rules and error paths under the account journeys: login refusals and e-mail trimming,
 * registration field and SMS code errors, the back button on the login screens, silent renewal of
 * a guest token, refusal of a not yet activated account, and password reset errors. Each test
 * starts the app fresh, uses fresh e-mails from the shared backend, and reads error texts from the
 * login banner or the latest dialog.
 */
package pl.evtario.pizzahut.account

import android.view.View
import android.widget.ImageButton
import android.widget.Toolbar
import androidx.core.view.children
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.MainActivity
import pl.evtario.pizzahut.ui.login.LoginByMailFragment
import pl.evtario.pizzahut.ui.login.RestorePasswordFragment
import pl.evtario.pizzahut.ui.login.SelectLoginOptionFragment
import pl.evtario.pizzahut.ui.login.register.RegisterFragment
import pl.evtario.pizzahut.ui.main.MainFragment
import pl.evtario.pizzahut.ui.menu.MenuScreenFragment

/** The rules and error paths the account jobs rest on. */
class AccountRulesTest : AccountTestBase() {

    private fun loginScreen(app: MainActivity): LoginByMailFragment {
        app.waitForScreen<SelectLoginOptionFragment>().tap(R.id.loginButton)
        // The fragment type is taken from the declared return type.
        return app.waitForScreen()
    }

    /** Submits the login form and returns the banner's message. */
    private fun LoginByMailFragment.logIn(email: String, password: String): String {
        // Closes any banner left by the previous attempt first, so the wait below sees the banner
        // for this attempt.
        tap(R.id.closeErrorBtn)
        type(R.id.email, email)
        type(R.id.password, password)
        tap(R.id.simpleNext)
        waitFor("the error banner") { shown(R.id.errorContainer) }
        return text(R.id.errorText)
    }

    /** J4: empty fields and a wrong password are refused with the server's message; spaces in the e-mail don't count. */
    @Test
    fun loginRules() {
        val email = email()
        backend.addUser(email, "secret123", "Adam")
        val app = startApp()
        val login = loginScreen(app)

        // Empty fields still reach the server and get the same message as a wrong password.
        assertEquals("Nieprawidłowy e-mail lub hasło", login.logIn("", ""))
        assertEquals("Nieprawidłowy e-mail lub hasło", login.logIn(email, "wrong-pass"))
        // A refused login keeps the user on the login form.
        assertTrue(app.top is LoginByMailFragment)

        // Spaces before, after and inside the e-mail, such as " x @y " for x@y, still match the
        // account.
        login.type(R.id.email, " ${email.replace("@", " @")} ")
        login.type(R.id.password, "secret123")
        login.tap(R.id.simpleNext)
        app.waitForScreen<MainFragment>()
    }

    /** J6: field errors come back from the server in one message; a wrong phone number or SMS code gets its own. */
    @Test
    fun registrationErrors() {
        val app = startApp()
        app.waitForScreen<SelectLoginOptionFragment>().tap(R.id.registerButton)
        val register = app.waitForScreen<RegisterFragment>()
        with(register) {
            type(R.id.name, "Jan")
            type(R.id.email, "not-an-email")
            type(R.id.password, "short")
            tap(R.id.simpleNext)
        }
        // All three field errors come in one dialog, one per line; the terms box was left
        // unchecked.
        assertEquals("Nieprawidłowy adres e-mail\nHasło musi mieć co najmniej 8 znaków\nZaakceptuj regulamin", waitForDialog())
        ShadowDialog.getLatestDialog().dismiss()

        // a known error code gets the app's own message
        val email = email()
        with(register) {
            type(R.id.email, email)
            type(R.id.password, "secret123")
            // A five-digit number gets the app's own phone error text instead of the server's.
            type(R.id.phoneNumber, "12345")
            check(R.id.acceptTerms)
            tap(R.id.simpleNext)
        }
        assertEquals(string(R.string.error_phone_number), waitForDialog())
        ShadowDialog.getLatestDialog().dismiss()

        val phone = phone()
        register.type(R.id.phoneNumber, phone)
        register.tap(R.id.simpleNext)
        waitFor("the SMS code box") { register.shown(R.id.smsCodeContainer) }
        // Always a wrong code: when the real one is 1111 the test types 2222, otherwise 1111.
        register.type(R.id.smsCode, if (backend.lastCode(phone) == "1111") "2222" else "1111")
        register.tap(R.id.smsNext)
        assertEquals(string(R.string.error_wrong_sms_code), waitForDialog())
        // A wrong code leaves the profile's phone number empty.
        assertEquals("", backend.profile(email)!!.path("phoneNo").asText())
        assertTrue(app.top is RegisterFragment)
        ShadowDialog.getLatestDialog().dismiss()

        // giving up the code: retry hides the code box, ordering as a guest goes to the main screen
        register.tap(R.id.smsCancel)
        waitForDialog()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes).performClick()
        waitFor("the code box hidden") { !register.shown(R.id.smsCodeContainer) }
        register.tap(R.id.smsCancel)
        waitForDialog()
        // No leaves registration and goes on as a guest.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.no).performClick()
        app.waitForScreen<MainFragment>()
    }

    /** J3, J4: back from the login screen leads to the welcome screen, back from that closes the app. */
    @Test
    fun backFromLoginScreens() {
        val app = startApp()
        val toolbar = loginScreen(app).requireView().findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's up arrow is its only ImageButton child.
        toolbar.children.first { it is ImageButton }.performClick()
        app.waitForScreen<SelectLoginOptionFragment>()
        app.onBackPressedDispatcher.onBackPressed()
        // Back on the welcome screen finishes the activity.
        assertTrue(app.isFinishing)
    }

    /** J35: a guest's expired token is renewed without a word and the request goes through. */
    @Test
    fun guestSessionIsRenewedSilently() {
        val app = startApp()
        app.waitForScreen<SelectLoginOptionFragment>().tap(R.id.buyAsGuestButton)
        app.waitForScreen<MainFragment>()
        // Requests made before the expiry are left out below.
        val before = backend.received.size

        backend.expireTokens()
        app.findViewById<NavigationView>(R.id.sideMenuView).menu.performIdentifierAction(R.id.drawer_menu, 0)
        app.waitForScreen<MenuScreenFragment>()
        waitFor("a new token, then the menu") {
            // Read under the backend's lock, as requests are recorded while the app runs.
            val after = synchronized(backend) { backend.received.drop(before) }
            val token = after.indexOfFirst { it.path.endsWith("v1/auth/get-token") }
            // A token request must come first, then a menu request: with get-token at index 2 of
            // the new requests, only those from index 3 are searched for menu.
            token >= 0 && after.drop(token + 1).any { "menu" in it.path }
        }
        assertTrue(app.top is MenuScreenFragment)
    }

    /** J4, J6: an account registered but not activated by its link can't log in yet. */
    @Test
    fun notActivatedAccountIsRefused() {
        val email = email()
        val app = startApp()
        app.waitForScreen<SelectLoginOptionFragment>().tap(R.id.registerButton)
        with(app.waitForScreen<RegisterFragment>()) {
            type(R.id.name, "Iza")
            type(R.id.email, email)
            type(R.id.password, "secret123")
            check(R.id.acceptTerms)
            tap(R.id.simpleNext)
        }
        val login = app.waitForScreen<LoginByMailFragment>()
        // Registration without a phone number goes straight to the login form, and the account
        // stays refused until its link is followed.
        assertEquals("Konto nie zostało aktywowane. Sprawdź skrzynkę e-mail.", login.logIn(email, "secret123"))
    }

    /** J7: an empty or malformed e-mail is refused without a request; an unknown one gets the server's message. */
    @Test
    fun restorePasswordErrors() {
        val app = startApp()
        loginScreen(app).tap(R.id.forgotPasswordButton)
        val restore = app.waitForScreen<RestorePasswordFragment>()
        // Empty and malformed e-mails must not reach the backend, so the request count must stay
        // the same.
        val requests = backend.received.size
        for (email in listOf("", "jan@")) {
            restore.type(R.id.email, email)
            restore.tap(R.id.sendButton)
            assertEquals(string(R.string.email_incorrect), waitForDialog())
            ShadowDialog.getLatestDialog().dismiss()
        }
        assertEquals(requests, backend.received.count())

        restore.type(R.id.email, email())
        restore.tap(R.id.sendButton)
        // A fresh e-mail has no account, so the server's own message is shown.
        assertEquals("Nie znaleziono konta o podanym adresie e-mail", waitForDialog())
    }
}
