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

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun toBackgroundAndBack() {
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        bringAppToForeground()
        runJobs()
    }

    @Test
    fun eventsAreDeletedOnlyOnceTheServerTookThem() {
        rotateToken()
        toBackgroundAndBack()
        failing += "/v1/events"

        QuamerioAnalytics.trackEvent("cart_visited")
        runJobs()
        assertEquals(4, received("/v1/events").size) // retried, then kept
        assertEquals(listOf("cart_visited"), EventsDatabaseHelper(app).getEvents().map { it.name })

        failing.clear()
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) // going to background sends what is stored
        runJobs()
        assertEquals(5, received("/v1/events").size)
        assertTrue(EventsDatabaseHelper(app).getEvents().isEmpty())
    }

    @Test
    fun invalidEventsAreNotStored() {
        QuamerioAnalytics.trackEvent("item purchase")
        QuamerioAnalytics.trackEvent("item_purchase", emptyMap(), "not json")
        assertTrue(EventsDatabaseHelper(app).getEvents().isEmpty())
    }

    @Test
    fun deviceIsRegisteredAgainOnlyAfterAChangeOrAFailure() {
        val token = rotateToken()
        toBackgroundAndBack()
        val registrations = received("/v1/devices").size
        toBackgroundAndBack()
        assertEquals(registrations, received("/v1/devices").size) // same token, same version: nothing sent

        val newToken = rotateToken()
        failing += "/v1/devices"
        toBackgroundAndBack()
        failing.clear()
        toBackgroundAndBack() // the failed registration is tried again
        val last = received("/v1/devices").last().json
        assertEquals(newToken, last.getString("registration_id"))
        assertEquals(token, last.getString("old_registration_id"))
    }

    @Test
    fun onlyMessagesWithIdAndTitleAreHandledAndSilentOnesAreNotShown() {
        receive(mapOf("title" to "Bez id"))
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(ShadowJobIntentService.pending().isEmpty())

        receive(mapOf("id" to "silent-1", "title" to "Cicho", "silent" to "true"))
        runJobs()
        assertTrue(notifications.allNotifications.isEmpty())
        assertEquals("RECEIVED", received("/v1/pushes/silent-1/status").single().json.getString("status"))
    }

    @Test
    fun swipedPushIsReportedAndNotShownAgainInApp() {
        receive(mapOf("id" to "swiped-1", "title" to "Promocja"))
        notifications.getNotification("swiped-1".hashCode()).deleteIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        runJobs()

        val reacted = received("/v1/pushes/swiped-1/status").last().json
        assertEquals("REACTED_ON", reacted.getString("status"))
        assertEquals("NOTIFICATION_SWIPE_ACTION", reacted.getString("details"))
        assertNull(shadowOf(app).nextStartedActivity)

        bringAppToForeground()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun webViewActionOpensACustomTabWhenABrowserHasThem() {
        val url = "https://example.com/promo"
        val packageManager = shadowOf(app.packageManager)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "org.browser.Main" } }
        packageManager.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser)
        packageManager.addResolveInfoForIntent(Intent().setData(Uri.parse(url)), browser)
        packageManager.addResolveInfoForIntent(
            Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.browser"),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "org.browser"; name = "org.browser.Tabs" } }
        )

        val launch = Intent(app, Activity::class.java)
            .putExtra("pl.quamerio.push.fcm.extra-action", Action("a1", url, ActionType.WEBVIEW))
        Robolectric.buildActivity(Activity::class.java, launch).create()

        val tab = shadowOf(app).nextStartedActivity
        assertEquals("org.browser", tab.`package`)
        assertEquals(url, tab.dataString)
    }
}
