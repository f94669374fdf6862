/*
 * Splash screen that resets a tutorial flag, sets two analytics custom values and then waits for
 * the view model's update check. The check starts in onResume, and the observer registered in
 * onCreate reacts to each result: a forced update shows a dialog, and otherwise MainActivity opens
 * and the splash finishes.
 */
package pl.evtario.pizzahut.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import org.koin.android.architecture.ext.viewModel

import pl.evtario.pizzahut.Const
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.base.App
import pl.evtario.pizzahut.base.BaseActivity
import pl.evtario.pizzahut.ui.MainActivity
import pl.evtario.pizzahut.util.ObservableDialogs

import timber.log.Timber

class SplashActivity : BaseActivity() {

    private val splashActivityViewModel: SplashActivityViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // The flag is written on every creation, so it is false after each pass through the
        // splash.
        App.instance.getSharedPreferences("tutorialPrefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("cOVIDshowed", false)
                .apply()

        QuamerioWrapper.userEditCustomValue("country", "PL")
        QuamerioWrapper.userEditCustomValue("application", "ANDROID")

        Timber.d("onCreate")

        splashActivityViewModel.isUpdateForced.observe(this, Observer { isUpdateForced ->
            if (isUpdateForced && Const.FORCED_UPDATE) {
                ObservableDialogs.dialogOk(this, getString(R.string.pizzahut), getString(R.string.forced_update_text))
                        .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                        .subscribe {
                            if (it)
                                // The splash stays open behind the store, so when the user
                                // returns, onResume runs the check again and the dialog can
                                // reappear.
                                startActivity(splashActivityViewModel.storeIntent)
                            else {
                                finish()
                            }
                        }

                Timber.d("update needed")
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }

        })
    }

    override fun onResume() {
        super.onResume()
        splashActivityViewModel.onResume()
    }
}
