/*
 * Starts the push SDK for a host app. initQuamerioApp hands the context to QuamerioIdProvider and
 * ties logging to the app's debuggable flag. It then goes on only when all five configuration
 * values from QuamerioIdProvider are non-empty. On success it sets up preferences, then user and
 * token, then analytics, then lifecycle hooks, and it returns whether that setup ran. The
 * lifecycle handler and controller are taken from quamerio() when the object loads, and the
 * custom* setters write straight into the objects quamerio() returns.
 */
package pl.quamerio.push

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo

import androidx.browser.customtabs.CustomTabsIntent

import com.google.firebase.FirebaseApp

import kotlin.jvm.JvmStatic

import pl.quamerio.push.analytics.QuamerioAnalytics
import pl.quamerio.push.database.EventsDatabaseHelper
import pl.quamerio.push.di.quamerio
import pl.quamerio.push.extension.ifNull
import pl.quamerio.push.fcm.QuamerioActionHandler
import pl.quamerio.push.lifecycle.ActivityLifecycleHandler
import pl.quamerio.push.lifecycle.InAppPushHandler
import pl.quamerio.push.lifecycle.LifecycleController
import pl.quamerio.push.manager.PreferencesManager
import pl.quamerio.push.manager.token.FcmTokenManager
import pl.quamerio.push.manager.user.QuamerioUser
import pl.quamerio.push.provider.QuamerioIdProvider

object QuamerioApp {

    private var applicationContext: Context? = null
    /**
     * Resolved when the object is first touched, so quamerio() must be usable before any QuamerioApp
     * call.
     */
    private val activityLifecycleHandler: ActivityLifecycleHandler =
        quamerio().activityLifeCycleHandler
    /**
     * Lets other SDK code reach the lifecycle controller resolved at load time.
     */
    @JvmStatic
    internal val lifecycleController: LifecycleController = quamerio().lifecycleController

    @JvmStatic
    fun setDebug(debug: Boolean) {
        Logger.enabled = debug
    }

    @JvmStatic
    fun initQuamerioApp(context: Context): Boolean {
        QuamerioIdProvider.context = context

        // Logging follows the host app's debuggable flag
        setDebug((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        // Init overwrites the debug flag on the line above, so a setDebug call made earlier has no
        // lasting effect. A later call still takes effect.
        val result = checkRequirements()

        if (result) {
            // The context is kept only when every requirement passed. After a failed init, none of
            // the managers below are initialised.
            applicationContext = context

            PreferencesManager.init(context)
            // Firebase is initialised before FcmTokenManager.init, so any Firebase calls made
            // there find a default app.
            initUser(context)
            initAnalytics(context)
            initAppLifecycle(context)
        }
        return result
    }

    @JvmStatic
    fun customTabsBuilder(builder: CustomTabsIntent.Builder) {
        // The builder replaces whatever builder the provider held before.
        quamerio().customTabProvider.customTabBuilder = builder
    }

    @JvmStatic
    fun customInAppPushHandler(inAppPushHandler: InAppPushHandler) {
        quamerio().inAppPushManager.setInAppPushHandler(inAppPushHandler)
    }

    @JvmStatic
    fun customActionHandler(quamerioActionHandler: QuamerioActionHandler) {
        quamerio().quamerioActionHandler = quamerioActionHandler
    }

    /**
     * All five values are read before the combined test, so ifNull is invoked for each and every
     * missing value can be logged, not just the first. The result is true only when none is null
     * or empty.
     */
    private fun checkRequirements(): Boolean {
        val quamerioProjectId = QuamerioIdProvider.quamerioAppId
            .ifNull { Logger.error("Quamerio project id has not been provided") }
        val quamerioToken = QuamerioIdProvider.quamerioToken
            .ifNull { Logger.error("Quamerio token has not been provided") }
        val quamerioSecret = QuamerioIdProvider.quamerioSecret
            .ifNull { Logger.error("Quamerio secret has not been provided") }
        val firebaseProjectId = QuamerioIdProvider.fcmProjectId
            .ifNull { Logger.error("Firebase project id has not been provided") }
        val quamerioEventsToken = QuamerioIdProvider.quamerioEventsToken
            .ifNull { Logger.error("Quamerio events token has not been provided") }

        return !quamerioProjectId.isNullOrEmpty() && !firebaseProjectId.isNullOrEmpty() &&
            !quamerioToken.isNullOrEmpty() && !quamerioSecret.isNullOrEmpty() &&
            !quamerioEventsToken.isNullOrEmpty()
    }

    private fun initUser(context: Context) {
        FirebaseApp.initializeApp(context)
        QuamerioUser.init(context)
        FcmTokenManager.init(context)
    }

    private fun initAnalytics(context: Context) {
        QuamerioAnalytics.init(context, EventsDatabaseHelper(context))
    }

    /**
     * The safe cast skips all lifecycle registration without any log when the context is not an
     * Application, for example an Activity.
     */
    private fun initAppLifecycle(context: Context) {
        (context as? Application)?.let { app ->
            app.registerActivityLifecycleCallbacks(activityLifecycleHandler)
            // The same handler also receives configuration and low-memory callbacks.
            app.registerComponentCallbacks(activityLifecycleHandler)
            quamerio().lifecycleDelegate.init(app)
        }
    }
}
