/*
 * Keeps the FCM token in the shared preferences file and writes it only when it differs from the
 * stored one. As with PreferencesManager, init must come first.
 */
package pl.quamerio.push.manager.token

import android.content.Context
import pl.quamerio.push.manager.PREFS_KEY_FCM_TOKEN
import pl.quamerio.push.manager.PREFS_NAME

object FcmTokenManager {

    private var context: Context? = null

    private val prefs by lazy { context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    internal fun init(context: Context) {
        this.context = context
    }

    internal fun put(fcmToken: String) {
        // A token equal to the stored one is not written again.
        if (fcmToken != get()) {
            prefs?.edit()?.putString(PREFS_KEY_FCM_TOKEN, fcmToken)?.apply()
        }
    }

    /**
     * Returns "" when no token has been stored yet.
     */
    fun get(): String? = prefs?.getString(PREFS_KEY_FCM_TOKEN, "")

    internal fun remove() {
        prefs?.edit()?.remove(PREFS_KEY_FCM_TOKEN)?.apply()
    }

    /**
     * A null token is always new, because get returns "" or a stored string; it equals null only
     * when preferences are unavailable.
     */
    internal fun isNewToken(token: String?) = token != get()
}
