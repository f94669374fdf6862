/*
 * Builds the main activity's Koin module and opens a private preferences file.
 */
package pl.evtario.pizzahut.di

import android.content.Context
import android.content.SharedPreferences
import org.koin.dsl.module.applicationContext

val mainActivityModule = applicationContext {
    MainActivityModuleDefinition.invoke(this)
}

// Return default shared preferences
internal fun getDefaultSharedPrefs(context : Context): SharedPreferences {
    // The file is named "default", and MODE_PRIVATE makes it accessible only to this app.
    return context.getSharedPreferences("default", Context.MODE_PRIVATE)
}
