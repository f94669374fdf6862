/*
 * Checks that the app's start registers the device with the push service, and that putting a
 * product into the basket is sent as an event of that device. Push jobs are queued and run only
 * when the test calls ShadowJobIntentService.runJobs. So each step is followed by runJobs before
 * the backend's push devices and events are read.
 */
package pl.evtario.pizzahut.account

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import pl.evtario.pizzahut.order.OrderingTestBase
import pl.quamerio.push.ShadowJobIntentService

/**
 * J36: from the app's start, what the user does reaches the push service (its jobs run by [ShadowJobIntentService]).
 * Its own sandbox (as a process of its own): the push SDK's tests leave its singletons in the foreground with work queued.
 */
@Config(shadows = [ShadowJobIntentService::class], instrumentedPackages = ["androidx.core.app", "pl.evtario.pizzahut.account.push"])
class PushFromAppTest : OrderingTestBase() {

    /** The start registers the device; a product put into the basket is sent as an event of that device, with the user's data. */
    @Test
    fun startRegistersTheDeviceAndAnAddedProductIsSentAsItsEvent() {
        activity = startApp()
        logIn()
        // Nothing reaches the push backend until the queued jobs are run here.
        ShadowJobIntentService.runJobs()
        // single() also checks that exactly one device was registered.
        val token = backend.pushDevices.keys.single()
        assertEquals("local-app", backend.pushDevices.getValue(token).path("app_id").asText())

        basketWithMargherita(started = true)
        ShadowJobIntentService.runJobs()

        val added = backend.pushEvents.filter { it.path("eventName").asText() == "item_added_to_cart" }
        assertEquals("Margherita", added.first().path("additionalStringFields").path("product_name").asText())
        // The event's push id joins the device token and the app id with three bars.
        assertEquals("$token|||local-app", added.first().path("pushId").asText())
        // the values the splash screen set are sent with the next user update
        assertEquals("PL", backend.pushDevices.getValue(token).path("user").path("string_fields").path("country").asText())
    }
}
