/*
 * Wraps one private SharedPreferences file for string and long values. init must run before the
 * first read or write, because the lazy preferences are built only once, from whatever context is
 * set at that moment.
 */
package pl.quamerio.push.manager

import android.content.Context

internal object PreferencesManager {

    private var context: Context? = null

    /**
     * Until a context exists this is null, and every method below then does nothing or returns
     * null.
     */
    private val prefs by lazy { context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    fun init(context: Context) {
        this.context = context
    }

    fun put(key: String, value: String) = prefs?.edit()?.putString(key, value)?.apply()

    fun put(key: String, value: Long) = prefs?.edit()?.putLong(key, value)?.apply()

    /**
     * Returns "" for a missing key, and null only when no preferences are available.
     */
    operator fun get(key: String): String? = prefs?.getString(key, "")

    fun getLong(key: String): Long? = prefs?.getLong(key, 0)

    fun remove(key: String) = prefs?.edit()?.remove(key)?.apply()
}
