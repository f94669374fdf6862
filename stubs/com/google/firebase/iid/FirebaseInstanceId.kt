// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid): the real one gets its tokens from
// Google Play services and Firebase's servers, which a Robolectric run does not have. This one issues the
// tokens itself: a random token per sender id and scope, kept in the app's preferences until deleteToken,
// after which the next getToken issues a new one (as when the push service rotates a token).
// Members: those the push SDK calls (provider/FirebaseTokenProvider.kt), plus deleteToken.
package com.google.firebase.iid

import android.content.Context
import com.google.firebase.FirebaseApp
import java.io.IOException
import java.util.UUID

class FirebaseInstanceId private constructor(private val app: FirebaseApp) {

    private val prefs = app.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Blocking in the real library; here it answers at once. */
    @Throws(IOException::class)
    fun getToken(senderId: String, scope: String): String? = synchronized(this) {
        val key = key(senderId, scope)
        // Never fails, unlike the library's getToken, which throws IOException when the request
        // fails or when called on the main thread.
        prefs.getString(key, null) ?: "${senderId}:${UUID.randomUUID()}".also {
            prefs.edit().putString(key, it).commit()
        }
    }

    @Throws(IOException::class)
    fun deleteToken(senderId: String, scope: String) = synchronized(this) {
        // Removes only the stored token; the library also deletes it on the server with a network
        // request.
        prefs.edit().remove(key(senderId, scope)).commit()
        Unit
    }

    private fun key(senderId: String, scope: String) = "${app.name}|$senderId|$scope"

    companion object {
        private const val PREFS_NAME = "stand-in.firebase.iid"
        private val instances = mutableMapOf<String, FirebaseInstanceId>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseInstanceId = synchronized(instances) {
            instances.getOrPut(app.name) { FirebaseInstanceId(app) }
        }
    }
}
