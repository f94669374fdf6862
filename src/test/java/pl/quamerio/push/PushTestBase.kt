package pl.quamerio.push

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.quamerio.push.fcm.QuamerioFirebaseMessagingService
import pl.quamerio.push.provider.QuamerioProvider

/**
 * The SDK as the app runs it: started by its manifest provider, its jobs run by [ShadowJobIntentService],
 * talking to a local push service that records every request.
 */
abstract class PushTestBase {

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val server = MockWebServer()
    /** Every request the push service got: method, path, Authorization header, body. */
    protected val requests = CopyOnWriteArrayList<Received>()
    /** Paths the server answers with 500. */
    protected val failing = mutableSetOf<String>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path == IMAGE_PATH) {
                    return MockResponse().setBody(Buffer().write(PNG))
                }
                requests.add(Received(request.method!!, request.path!!, request.getHeader("Authorization"), request.body.readUtf8()))
                return if (request.path in failing) MockResponse().setResponseCode(500) else MockResponse().setBody("{}")
            }
        }
        server.start()
        System.setProperty("quamerio.api.url", server.url("/").toString())
        // google-services values are not in the app's resources yet: start Firebase as they would
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(
                app, FirebaseOptions.Builder().setApplicationId("1:$SENDER_ID:android:1").setGcmSenderId(SENDER_ID)
                    .setProjectId("local-project").setApiKey("AIzaLocal").build()
            )
        }
        // the process starts: Robolectric creates manifest providers only when first asked for, so ask
        val authority = app.packageManager.getProviderInfo(ComponentName(app, QuamerioProvider::class.java), 0).authority
        app.contentResolver.acquireContentProviderClient(authority)!!.close()
        // every test starts with the app in background and no work queued
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        ShadowJobIntentService.clear()
    }

    @After
    fun stopServer() {
        System.clearProperty("quamerio.api.url")
        server.shutdown()
    }

    protected fun runJobs() {
        ShadowJobIntentService.runJobs()
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun currentToken(): String =
        FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getToken(SENDER_ID, "FCM")!!

    /** The push service gives the app a new token, as when it rotates one. */
    protected fun rotateToken(): String {
        FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).deleteToken(SENDER_ID, "FCM")
        return currentToken()
    }

    /** The app comes to the foreground: an activity is resumed. */
    protected fun bringAppToForeground(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    protected fun receive(data: Map<String, String>) {
        val service = Robolectric.buildService(QuamerioFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("$SENDER_ID@fcm.googleapis.com").setData(data).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Requests the server got for paths starting with [prefix], in order. */
    protected fun received(prefix: String): List<Received> = requests.filter { it.path.startsWith(prefix) }

    data class Received(val method: String, val path: String, val authorization: String?, val body: String) {
        val json: JSONObject get() = JSONObject(body)
    }

    protected fun imageUrl() = server.url(IMAGE_PATH).toString()

    companion object {
        const val SENDER_ID = "100000000001"
        const val IMAGE_PATH = "/images/promo.png"
        // a 1x1 PNG
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
        )
    }
}
