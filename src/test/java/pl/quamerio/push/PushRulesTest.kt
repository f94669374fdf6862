/*
 * Robolectric tests that check the push SDK's rules by what the Backend recorded, what the
 * NotificationManager shadow holds and which activities were started. Each test sets up app
 * lifecycle events: a TRIM_MEMORY_UI_HIDDEN call sends the app to background, and a resumed
 * activity brings it to the foreground. It then calls runJobs, so ShadowJobIntentService executes
 * the queued work and the main looper is idled before the assertions. Stopping and restarting the
 * push service stands for a failed connection. Because startPushService builds a new Backend,
 * lists read afterwards only hold what the new server received. The shadow takes effect only
 * because androidx.core.app is listed as instrumented, since Robolectric shadows only classes it
 * instruments.
 */
package pl.quamerio.push

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Looper
import androidx.browser.customtabs.CustomTabsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import pl.quamerio.push.analytics.QuamerioAnalytics
import pl.quamerio.push.database.EventsDatabaseHelper
import pl.quamerio.push.fcm.action.Action
import pl.quamerio.push.fcm.action.ActionType

/** The rules the push jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowJobIntentService::class], instrumentedPackages = ["androidx.core.app"])
class PushRulesTest : PushTestBase() {

    /**
     * A getter rather than a stored value, so each access shadows the NotificationManager of the
     * application that the current test runs in.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Does a full background and foreground round, then executes whatever work either transition
     * queued; the registration test counts the requests this produces.
     */
    private fun toBackgroundAndBack() {
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        bringAppToForeground()
        runJobs()
    }

    @Test
    fun eventsAreDeletedOnlyOnceTheServerTookThem() {
        // After registered() the device is known to the backend; the service is then stopped so
        // that sending the event fails and the event has to remain stored.
        registered()
        stopPushService()

        QuamerioAnalytics.trackEvent("cart_visited")
        runJobs()
        // The failed send left the event in place: the database still holds exactly this one name.
        assertEquals(listOf("cart_visited"), EventsDatabaseHelper(app).getEvents().map { it.name })

        // The restarted Backend starts empty, so single() below sees only what was sent after the
        // restart, and fails if the event was sent twice.
        startPushService()
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) // going to background sends what is stored
        runJobs()
        assertEquals("cart_visited", backend.pushEvents.single().path("eventName").asText())
        // Only after the server accepted the event is the database expected to be empty.
        assertTrue(EventsDatabaseHelper(app).getEvents().isEmpty())
    }

    @Test
    fun invalidEventsAreNotStored() {
        // A name containing a space and a third argument that is not JSON must both be refused; no
        // runJobs is called, so this checks only what trackEvent itself stored.
        QuamerioAnalytics.trackEvent("item purchase")
        QuamerioAnalytics.trackEvent("item_purchase", emptyMap(), "not json")
        assertTrue(EventsDatabaseHelper(app).getEvents().isEmpty())
    }

    @Test
    fun deviceIsRegisteredAgainOnlyAfterAChangeOrAFailure() {
        // rotateToken gives the device a token the backend has not seen, which is the change that
        // should lead to a registration on the next round.
        val token = rotateToken()
        toBackgroundAndBack()
        // The count after the first registration is the baseline; a second round with the same
        // token must add no request under v1/devices.
        val registrations = received("v1/devices").size
        toBackgroundAndBack()
        assertEquals(registrations, received("v1/devices").size) // same token, same version: nothing sent

        val newToken = rotateToken()
        // With the service down, the registration of newToken fails; after the restart, the next
        // round must retry it.
        stopPushService()
        toBackgroundAndBack()
        startPushService()
        toBackgroundAndBack() // the failed registration is tried again
        // The retried body must carry the previous token as old_registration_id; getValue throws
        // if no registration for newToken arrived at the new Backend.
        assertEquals(token, backend.pushDevices.getValue(newToken).path("old_registration_id").asText())
    }

    @Test
    fun onlyMessagesWithIdAndTitleAreHandledAndSilentOnesAreNotShown() {
        // A message without an id is dropped: nothing is posted and nothing is queued, checked
        // without running any jobs.
        receive(mapOf("title" to "Bez id"))
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(ShadowJobIntentService.pending().isEmpty())

        // A silent message still has its receipt reported: its RECEIVED status is the only one the
        // backend gets, while no notification is posted.
        receive(mapOf("id" to "silent-1", "title" to "Cicho", "silent" to "true"))
        runJobs()
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals("RECEIVED", backend.pushStatuses.single().path("status").asText())
    }

    @Test
    fun swipedPushIsReportedAndNotShownAgainInApp() {
        receive(mapOf("id" to "swiped-1", "title" to "Promocja"))
        // The notification id is the hashCode of the push id. Sending its deleteIntent does what
        // swiping it away does, and idling the main looper delivers that broadcast before the
        // queued jobs run.
        notifications.getNotification("swiped-1".hashCode()).deleteIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        runJobs()

        // Only the last status is checked, so any status posted before the reaction does not
        // affect the test.
        val reacted = backend.pushStatuses.last()
        assertEquals("REACTED_ON", reacted.path("status").asText())
        assertEquals("NOTIFICATION_SWIPE_ACTION", reacted.path("details").asText())
        // A swipe must start no activity.
        assertNull(shadowOf(app).nextStartedActivity)

        // Coming to the foreground afterwards must show no in-app dialog for the push that was
        // already swiped away.
        bringAppToForeground()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun webViewActionOpensACustomTabWhenABrowserHasThem() {
        val url = "https://example.com/promo"
        val packageManager = shadowOf(app.packageManager)
        // One browser package answers three lookups: a generic http view intent, a view of the
        // promo URL itself, and the Custom Tabs service action bound to that package.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "org.browser.Main" } }
        packageManager.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser)
        packageManager.addResolveInfoForIntent(Intent().setData(Uri.parse(url)), browser)
        packageManager.addResolveInfoForIntent(
            Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.browser"),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "org.browser"; name = "org.browser.Tabs" } }
        )

        // The action travels in the launch intent under the SDK's extra key. Creating an activity
        // with this extra is the trigger, and the started intent must target org.browser with the
        // promo URL as its data.
        val launch = Intent(app, Activity::class.java)
            .putExtra("pl.quamerio.push.fcm.extra-action", Action("a1", url, ActionType.WEBVIEW))
        Robolectric.buildActivity(Activity::class.java, launch).create()

        val tab = shadowOf(app).nextStartedActivity
        assertEquals("org.browser", tab.`package`)
        assertEquals(url, tab.dataString)
    }
}
