/*
 * Initialises process-wide services once, in onCreate, in a fixed order: Crashlytics collection, a
 * default font applied through a ViewPump interceptor, Koin with five modules, Timber logging into
 * Crashlytics, Stetho, a global RxJava error handler and a locale receiver. After that, the
 * companion instance exposes the application object statically. The locale receiver depends on
 * Koin having been started here, because it pulls the shared HTTP Cache from the standalone Koin
 * context.
 */
package pl.evtario.pizzahut.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.multidex.MultiDexApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.Cache
import org.koin.KoinContext
import org.koin.android.ext.android.startKoin
import org.koin.log.Logger
import org.koin.standalone.StandAloneContext
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.di.cryptoModule
import pl.evtario.pizzahut.di.flavorSpecificModule
import pl.evtario.pizzahut.di.mainActivityModule
import pl.evtario.pizzahut.di.networkModule
import pl.evtario.pizzahut.di.platformModule
import pl.evtario.pizzahut.util.CrashlyticsTree
import pl.evtario.pizzahut.util.StethoUtils
import timber.log.Timber

class App : MultiDexApplication() {

    companion object {
        /**
         * Assigned first in onCreate, so reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App
    }

    /**
     * Adapts Koin's logger to Timber, mapping debug to debug, err to error and log to verbose, so
     * Koin's output goes wherever the planted trees send it.
     */
    private val timberLogger = object : Logger {
        override fun debug(msg: String) {
            Timber.d(msg)
        }

        override fun err(msg: String) {
            Timber.e(msg)
        }

        override fun log(msg: String) {
            Timber.v(msg)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        initCalligraphy()
        startKoin(
            this,
            listOf(
                networkModule,
                mainActivityModule,
                flavorSpecificModule,
                cryptoModule,
                platformModule
            ),
            logger = timberLogger
        )
        initTimber()
        StethoUtils.init(this)
        // RxJava 2 otherwise rethrows errors that reach no subscriber, such as one raised after
        // disposal, and that crashes the process; here they are only logged.
        RxJavaPlugins.setErrorHandler { throwable -> Timber.e(throwable, "Unhandled RX exception") }
        observeLocaleChanges()
    }

    private fun initCalligraphy() {
        // Every inflated view without its own fontPath attribute gets the default font named in
        // the string resource.
        ViewPump.init(ViewPump.builder().addInterceptor(
            CalligraphyInterceptor(
                CalligraphyConfig.Builder()
                    .setDefaultFontPath(getString(R.string.open_sans_regular_font))
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            )
        ).build())
    }

    // Cached network responses are locale dependent, so drop them when the locale changes
    private fun observeLocaleChanges() {
        registerReceiver(
            object : BroadcastReceiver() {
                // Runs on each locale broadcast, looks up the Cache singleton from the running
                // Koin context and clears every stored response; the receiver is never
                // unregistered, so it lives as long as the process.
                override fun onReceive(context: Context?, intent: Intent?) {
                    (StandAloneContext.koinContext as KoinContext).get<Cache>().evictAll()
                }
            },
            IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        )
    }

    private fun initTimber() {
        Timber.plant(CrashlyticsTree())
    }
}
