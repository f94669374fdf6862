/*
 * Registers the Koin definition for encrypted local storage.
 */
package pl.evtario.pizzahut.di

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.applicationContext
import pl.evtario.pizzahut.crypto.FileCryptoHelper

/**
 * Encrypted local files (the saved address and restaurant data) share one helper and its key.
 */
val cryptoModule = applicationContext {
    // androidContext() is the application context Koin was started with, not an activity.
    bean { FileCryptoHelper(androidContext()) }
}
