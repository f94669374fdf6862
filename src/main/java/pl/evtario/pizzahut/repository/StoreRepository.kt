package pl.evtario.pizzahut.repository

import android.content.Intent

/**
 * The app store the app was installed from.
 */
interface StoreRepository {

    /**
     * Opens the app's page in the store, where the user can update it.
     */
    fun getStoreIntent(): Intent
}
