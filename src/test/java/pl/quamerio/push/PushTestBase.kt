/*
 * Runs the SDK the way an app process would. Before each test, startServers brings up a Backend
 * and points the quamerio.api.url system property at its push base URL. It also starts an image
 * server, makes Robolectric create the SDK's manifest provider, and leaves the app in background
 * with an empty job queue. Tests then drive lifecycle, tokens and incoming messages through the
 * protected helpers, and runJobs executes queued work and drains the main looper. The backend
 * field is replaced whenever the push service starts, so a test must read it after its last
 * restart.
 */
package pl.quamerio.push

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.os.Looper
import backend.Backend
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.quamerio.push.fcm.QuamerioFirebaseMessagingService
import pl.quamerio.push.provider.QuamerioProvider

/**
 * The SDK as the app runs it: started by its manifest provider, its jobs run by [ShadowJobIntentService],
 * talking to the stand-in push service (stubs/backend), which keeps what it gets.
 */
abstract class PushTestBase {

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected lateinit var backend: Backend
    /**
     * Makes stopPushService idempotent: a test that stopped the service and the stopServers call
     * after it together shut the server down only once.
     */
    private var serving = false
    /** Serves the pictures push messages name. */
    private val images = MockWebServer()

    @Before
    fun startServers() {
        startPushService()
        images.dispatcher = object : Dispatcher() {
            // Every request gets the same PNG bytes whatever its path, so any URL built by
            // imageUrl serves an image.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(PNG))
        }
        images.start()
        // the process starts: Robolectric creates manifest providers only when first asked for, so ask
        val authority = app.packageManager.getProviderInfo(ComponentName(app, QuamerioProvider::class.java), 0).authority
        app.contentResolver.acquireContentProviderClient(authority)!!.close()
        // every test starts with the app in background and no work queued
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        // Cleared after the trim call, because the queue lives in a companion object and would
        // otherwise carry work from startup or from earlier tests into this one.
        ShadowJobIntentService.clear()
    }

    @After
    fun stopServers() {
        // Cleared before shutdown so the property never points at a server that has already
        // stopped.
        System.clearProperty("quamerio.api.url")
        stopPushService()
        images.shutdown()
    }

    /** A push service comes up (a new one, knowing nothing yet). */
    protected fun startPushService() {
        // A new Backend knows no devices, statuses or events. The property is set after start
        // because pushBaseUrl reads baseUrl, which only start assigns.
        backend = Backend()
        backend.start()
        serving = true
        System.setProperty("quamerio.api.url", backend.pushBaseUrl)
    }

    /** The push service goes down: connections are refused. */
    protected fun stopPushService() {
        if (serving) backend.shutdown()
        serving = false
    }

    /** Requests the push service got, [path] relative to its base URL (prefix). */
    protected fun received(path: String) = backend.received.filter { it.path.startsWith("/push/$path") }

    /**
     * Jobs run first, then the main looper is idled. Work that a main-looper task enqueues stays
     * queued until the next call.
     */
    protected fun runJobs() {
        ShadowJobIntentService.runJobs()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Requests an FCM-scoped token for SENDER_ID; the !! fails the test if no token is returned.
     */
    protected fun currentToken(): String =
        FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getToken(SENDER_ID, "FCM")!!

    /** The push service gives the app a new token, as when it rotates one. */
    protected fun rotateToken(): String {
        // Deletes the token for this sender and scope, then fetches one again through
        // currentToken.
        FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).deleteToken(SENDER_ID, "FCM")
        return currentToken()
    }

    /** The app comes to the foreground: an activity is resumed. */
    protected fun bringAppToForeground(): Activity {
        // setup takes the activity through create, start and resume, and idling runs the callbacks
        // those steps posted to the main thread.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The device has a token the push service knows. */
    protected fun registered(): String {
        // The token must be rotated, the app brought to the foreground and the jobs run before the
        // Backend holds a registration for this token.
        val token = rotateToken()
        bringAppToForeground()
        runJobs()
        return token
    }

    protected fun receive(data: Map<String, String>) {
        // A new service instance per message, built and created as the system would. The from
        // address joins SENDER_ID to the FCM sender domain, and idling afterwards runs what the
        // service posted to the main thread before the test inspects the result.
        val service = Robolectric.buildService(QuamerioFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("$SENDER_ID@fcm.googleapis.com").setData(data).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Any path works, since the dispatcher ignores it.
     */
    protected fun imageUrl() = images.url("/promo.png").toString()

    companion object {
        const val SENDER_ID = "100000000001"
        // a 1x1 PNG
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
        )
    }
}
