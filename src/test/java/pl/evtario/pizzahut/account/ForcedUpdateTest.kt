/*
 * Checks that a Remote Config served by a local MockWebServer, whose url the test passes in a
 * system property, stops the app at the splash with the forced-update dialog. It also checks that
 * the dialog's button opens the app's market page and nothing else. The response is queued and the
 * property set before launch. Both are undone after each test.
 */
package pl.evtario.pizzahut.account

import android.content.Intent
import android.view.View
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.splash.SplashActivity

/**
 * J1, the forced-update check: a Remote Config naming a newer forced version stops the app at the splash.
 * Its own sandbox (as a process of its own): the values it activates would stay for the tests after it.
 */
@Config(instrumentedPackages = ["pl.evtario.pizzahut.account.forced"])
class ForcedUpdateTest : AccountTestBase() {

    private val config = MockWebServer()

    @After
    fun stop() {
        // The property is cleared, so later tests in this sandbox do not read a url whose server
        // has been shut down.
        System.clearProperty("remote.config.url")
        config.shutdown()
    }

    @Test
    fun newerForcedVersionBlocksTheApp() {
        config.enqueue(MockResponse().setBody("""{"forced_update_version": "9.0.0"}"""))
        // The property is set before launch, so it is already in place when the splash starts.
        System.setProperty("remote.config.url", config.url("/config").toString())

        val splash = launch()
        assertTrue(splash is SplashActivity)
        assertEquals(string(R.string.forced_update_text), waitForDialog())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        idle()

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertTrue(next.data.toString().startsWith("market://details"))
        // A second read returning null shows that the market view was the only activity started:
        // the splash did not go on into the app.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity == null)
    }
}
