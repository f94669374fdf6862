/*
 * Base activity that passes every new intent, after the framework handles it, to the shared
 * lifecycle controller.
 */
package pl.quamerio.push.lifecycle

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import pl.quamerio.push.QuamerioApp

open class QuamerioActivity : AppCompatActivity() {
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        QuamerioApp.lifecycleController.processOnNewIntent(this, intent)
    }
}
