// Stands in for the Koin API (1.0 form) for Android: the Android Context inside module definitions.
package org.koin.android.ext.koin

import org.koin.dsl.context.Context

fun Context.androidContext(): android.content.Context = get()
