/*
 * Starts the app the way a launcher does, once per test. The shared backend starts once per
 * Robolectric sandbox and its URLs go into system properties, then the manifest's content
 * providers are created, then the splash activity and whatever activity it starts are built and
 * resumed. Every activity built is recorded and closed after the test, newest first. The looper is
 * paused, so tests must call idle to let work posted to the main thread run.
 */
package pl.evtario.pizzahut

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.Backend
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.android.controller.ActivityController
import pl.evtario.pizzahut.ui.MainActivity
import pl.evtario.pizzahut.ui.splash.SplashActivity

/**
 * The app as its users start it: the stand-in backend (stubs/backend) on a localhost port, then
 * Robolectric creates the Application from the manifest and launches the launcher activity.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTestBase {

    companion object {
        /** One backend for each Robolectric sandbox: the app reads its base URL once (BuildConfig.HOST). */
        val backend: Backend by lazy { Backend().also { System.setProperty("backend.url", it.start()) } }
    }

    init {
        // the push SDK's service is the same backend, under push/ (PushTestBase clears this after its tests)
        System.setProperty("quamerio.api.url", backend.pushBaseUrl)
    }

    /**
     * Controllers in the order launch built them.
     */
    private val started = mutableListOf<ActivityController<*>>()

    /** The app's screens end with their test, as when its process ends: work bound to them (status polling) stops too. */
    @After
    fun closeActivities() = started.asReversed().forEach { it.close() }

    /** Splash, then the screen it goes on to. */
    protected fun launch(): Activity {
        startProviders()
        // setup creates, starts and resumes the splash and makes it visible.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).also { started += it }.setup().get()
        // With the looper paused, the splash's start of the next activity is only recorded once
        // idle runs the posted work.
        idle()
        // Robolectric records a started activity without creating it; with none recorded the test
        // gets the splash itself.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return splash
        // Builds the recorded intent as a real activity so it gets the same extras, then idles so
        // its first posted work runs before the caller looks at it.
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).also { started += it }.setup().get()
            .also { idle() }
    }

    /** As the process starts, the manifest's content providers come up (Robolectric makes them only when asked for). */
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            // Acquiring a client makes Robolectric create the provider and call its onCreate; the
            // client is closed at once. An authority that resolves to nothing is skipped.
            app.contentResolver.acquireContentProviderClient(it.authority)?.close()
        }
    }

    /**
     * Throws ClassCastException when the splash leads anywhere else.
     */
    protected fun startApp(): MainActivity = launch() as MainActivity

    /**
     * Runs every task already due on the main looper; tasks posted with a delay stay queued.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The invoice form shown on [activity] filled in for a company with [nip], and sent. */
    protected fun addInvoice(activity: Activity, nip: String = "5260250274") {
        // Each field is idled after its text is set, so work its listeners post runs before the
        // next field is filled.
        mapOf(R.id.companyName to "Firma", R.id.address to "Prosta 1", R.id.postalCode to "00-950", R.id.city to "Warszawa", R.id.nip to nip)
            .forEach { (id, text) -> activity.findViewById<TextView>(id).text = text; idle() }
        // Sends the form only after every field is set.
        activity.findViewById<View>(R.id.next).performClick()
        idle()
    }
}
