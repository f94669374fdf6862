/*
 * Property delegate that reads and writes one Boolean in the private SharedPreferences file named
 * default.
 */
package pl.evtario.pizzahut.util

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Boolean property kept in the app's default preferences file under the given key; reads give
 * the default until something was written.
 */
class Preference(private val context: Context, private val key: String, private val default: Boolean) : ReadWriteProperty<Any?, Boolean> {

    /**
     * Opened lazily, so creating the delegate does not touch storage.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("default", Context.MODE_PRIVATE)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = prefs.getBoolean(key, default)

    /**
     * apply updates memory at once and writes to disk in the background.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
