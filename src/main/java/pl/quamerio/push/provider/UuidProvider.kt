/*
 * Gives the installation a persistent random identifier kept in private shared preferences,
 * created on the first request and reused afterwards.
 */
package pl.quamerio.push.provider

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

object UuidProvider {
    fun provideUuid(context: Context): String? {
        createUuidIfNotExists(context)
        val prefs: SharedPreferences = context.getSharedPreferences("pl.quamerio.push.prefs", Context.MODE_PRIVATE)
        // Returns the value stored above; the fresh random default only applies if the key is
        // missing at read time.
        return prefs.getString("prefs-uuid", UUID.randomUUID().toString())
    }

    private fun createUuidIfNotExists(context: Context) {
        val prefs: SharedPreferences = context.getSharedPreferences("pl.quamerio.push.prefs", Context.MODE_PRIVATE)
        if (!prefs.contains("prefs-uuid")) {
            prefs.edit()
                    .putString("prefs-uuid", UUID.randomUUID().toString())
                    .apply()
        }
    }
}
