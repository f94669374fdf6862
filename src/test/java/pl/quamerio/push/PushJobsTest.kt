/*
 * Tests the push SDK under Robolectric with a plain Application, so nothing but the SDK reacts to
 * its pushes and taps. Each test registers a device, receives a push or records data, and then
 * checks the fake backend's recordings: devices keyed by token, events and push statuses. Work
 * meant for the server is checked only after runJobs, so every step that should reach it is
 * followed by that call. The config shadows JobIntentService and instruments androidx.core.app so
 * that the shadow applies there. Notifications are looked up by the hashCode of the push's id.
 */
package pl.quamerio.push

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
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
import pl.quamerio.push.fcm.QuamerioFirebaseMessagingService
import pl.quamerio.push.manager.user.QuamerioUser
import pl.quamerio.push.web.WebviewActivity

/** One test per job of the push SDK, from its start by the manifest provider to what the server, the notification or the screen shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowJobIntentService::class], instrumentedPackages = ["androidx.core.app"])
class PushJobsTest : PushTestBase() {

    /**
     * A getter, so each use fetches the notification manager's shadow anew.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun startUpRegistersTheDeviceAndAgainWhenTheTokenChanges() {
        // The token is rotated before start-up, so the registration carries this token.
        val token = rotateToken()
        bringAppToForeground()
        runJobs()

        // getValue fails the test when no device was registered under the token.
        val device = backend.pushDevices.getValue(token)
        assertEquals("local-app", device.path("app_id").asText())
        assertEquals("ANDROID", device.path("type").asText())

        val newToken = rotateToken()
        // Calls onNewToken on a created service directly, as a token change would.
        Robolectric.buildService(QuamerioFirebaseMessagingService::class.java).create().get().onNewToken(newToken)
        runJobs()

        // Only the new token remains: its registration replaced the old entry.
        assertEquals(listOf(newToken), backend.pushDevices.keys.toList())
        // The new registration names the previous token, which links the two.
        assertEquals(token, backend.pushDevices.getValue(newToken).path("old_registration_id").asText())
    }

    @Test
    fun savedUserDataIsSentForTheRegisteredDevice() {
        val token = registered()

        // The string custom value lands in string_fields and the boolean one in boolean_fields.
        QuamerioUser.Edit().firstName("Jan").customValue("country", "pl").customValue("promo_push_enabled", true).save()
        runJobs()

        val user = backend.pushDevices.getValue(token).path("user")
        assertEquals("Jan", user.path("first_name").asText())
        assertEquals("pl", user.path("string_fields").path("country").asText())
        assertEquals(true, user.path("boolean_fields").path("promo_push_enabled").asBoolean())
    }

    @Test
    fun trackedEventIsStoredSentAndDeleted() {
        val token = registered()

        QuamerioAnalytics.trackEvent("item_added_to_cart", mapOf("product_name" to "Margherita", "quantity" to 2))
        // The event is stored locally before any job has run.
        assertEquals(1, EventsDatabaseHelper(app).getEvents().size)
        runJobs()

        val event = backend.pushEvents.single()
        assertEquals("item_added_to_cart", event.path("eventName").asText())
        // pushId is the token, three pipes and the app id, e.g. token "t1" gives "t1|||local-app".
        assertEquals("$token|||local-app", event.path("pushId").asText())
        assertEquals("Margherita", event.path("additionalStringFields").path("product_name").asText())
        // Numbers go under additionalNumericFields, apart from the string fields.
        assertEquals(2, event.path("additionalNumericFields").path("quantity").asInt())
        // Once sent, the event is deleted from the local database.
        assertTrue(EventsDatabaseHelper(app).getEvents().isEmpty())
    }

    @Test
    fun pushStatusIsReportedWhenReceivedAndWhenTapped() {
        val token = registered()

        receive(mapOf("id" to "push-4", "title" to "Promocja", "body" to "2 za 1"))
        runJobs()
        val receivedStatus = backend.pushStatuses.single()
        assertEquals("push-4", receivedStatus.path("push_id").asText())
        assertEquals("RECEIVED", receivedStatus.path("status").asText())
        assertEquals(token, receivedStatus.path("registration_id").asText())

        // Idling the main looper after the tap lets the SDK handle it before the jobs run.
        notifications.getNotification("push-4".hashCode()).contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        runJobs()
        // last() because the RECEIVED status is still first in the list.
        val reacted = backend.pushStatuses.last()
        assertEquals("push-4", reacted.path("push_id").asText())
        assertEquals("REACTED_ON", reacted.path("status").asText())
        assertEquals("NOTIFICATION_CLICK_ACTION", reacted.path("details").asText())
    }

    @Test
    fun dataMessageBecomesNotificationWithTextImageSoundAndButtons() {
        // The sound names a file that does not exist, and the buttons arrive as a JSON string
        // inside the data map.
        receive(
            mapOf(
                "id" to "push-5", "title" to "Nowa pizza", "body" to "Tylko dziś", "image" to imageUrl(),
                "sound" to "no_such_tone.mp3",
                "action_buttons" to """{"items":[
                    {"text":"see more","action":{"id":"b1","url":"app://menu","type":"DEEPLINK"}},
                    {"text":"Później","action":{"id":"b2","type":"NONE"}}]}"""
            )
        )

        val notification = notifications.getNotification("push-5".hashCode())
        assertEquals("pl.quamerio.push.default_channel_id", notification.channelId)
        assertEquals("Nowa pizza", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Tylko dziś", notification.extras.getString(Notification.EXTRA_TEXT))
        // An image in the data makes the notification use the big picture template.
        assertEquals(Notification.BigPictureStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))
        // from API 26 the channel's sound plays, not the notification's
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With a sound file that does not exist, the channel keeps the default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel(notification.channelId).sound)
        // The first button is expected with the title "Zobacz więcej", not with its "text" value
        // as sent.
        assertEquals(listOf("Zobacz więcej", "Później"), notification.actions.map { it.title.toString() })
    }

    @Test
    fun tapsRunTheirActions() {
        receive(
            mapOf(
                "id" to "push-6", "title" to "Menu",
                "action" to """{"id":"a1","url":"https://example.com/promo","type":"WEBVIEW"}""",
                "action_buttons" to """{"items":[{"text":"open","action":{"id":"b1","url":"app://menu","type":"DEEPLINK"}}]}"""
            )
        )
        val notification = notifications.getNotification("push-6".hashCode())

        // the button opens its deep link and takes the notification away
        notification.actions[0].actionIntent.send()
        // Lets the button's intent be handled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val deepLink = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, deepLink.action)
        assertEquals("app://menu", deepLink.dataString)
        // The button's action also cancelled the notification.
        assertNull(notifications.getNotification("push-6".hashCode()))

        // a tap opens the app with the web view action, and the app's first activity opens the page
        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val launch = shadowOf(app).nextStartedActivity
        // The tap starts the same component as the package's launch intent.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, launch.component)
        // Only create() is needed. The activity is the plain Activity class, so the web view that
        // opens next is started by the SDK from the activity's creation.
        Robolectric.buildActivity(Activity::class.java, launch).create()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, page.component!!.className)
        // The page's address arrives in an intent extra under the SDK's own key.
        assertEquals("https://example.com/promo", page.getStringExtra("pl.quamerio.push.web.extra-url"))
    }

    @Test
    fun lastPushIsShownInAppWhenTheAppComesToTheForeground() {
        receive(mapOf("id" to "push-7", "title" to "Promocja", "body" to "2 za 1"))

        // Coming to the foreground after the push is what shows it in the app.
        bringAppToForeground()

        // The latest alert dialog is the one the push opened, and its title is the push's title.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Promocja", shadowOf(dialog).title)
    }
}
