/*
 * Gives every activity subclass a ViewPump-wrapped context before AppCompat sets up its views.
 */
package pl.evtario.pizzahut.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Base of the app's activities: wraps the context with ViewPump, so the fonts set up in
 * App.initCalligraphy apply to every inflated view.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Wrapping has to happen here, as the base context is attached; later inflation would bypass
     * ViewPump's interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
