/*
 * Stores the session token, the login flag and the user's display data in SharedPreferences, and
 * announces changes through two subjects: loggedInSubject carries the logged-in-by-mail state, and
 * events carries one-off session events such as UNAUTHORIZED. Every writer (setToken,
 * setDisplayableData, logout) edits prefs first and then republishes the state, so observers read
 * the new values. The getters read prefs on every call; only the subject keeps a last value.
 */
package pl.evtario.pizzahut.repository

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.UUID

/**
 * The session with the backend, kept in SharedPreferences. Every device gets an anonymous token
 * first (fetched by the authorized HTTP client when token is empty); a login replaces it with the
 * user's token. The user's name, phone and e-mail are kept for display; a user counts as logged
 * in by mail once the e-mail is known.
 */
class SessionRepository(private val context: Context, private val prefs: SharedPreferences) {

    /**
     * The preference keys; renaming one loses whatever is stored under the old key.
     */
    companion object {
        private const val KEY_TOKEN = "session_token"
        private const val KEY_UUID = "session_device_uuid"
        private const val KEY_LOGGED_IN = "session_logged_in"
        private const val KEY_NAME = "session_name"
        private const val KEY_PHONE = "session_phone"
        private const val KEY_EMAIL = "session_email"
    }

    /**
     * Seeded from prefs at construction, so a new subscriber gets the stored state at once.
     */
    private val loggedInSubject = BehaviorSubject.createDefault(isLoggedInByMail())
    /**
     * A PublishSubject keeps no history, so an event sent while nobody listens is lost.
     */
    private val events = PublishSubject.create<SessionEvents>()

    /**
     * The token sent with every request; empty until the first one is fetched.
     */
    var token: String
        get() = prefs.getString(KEY_TOKEN, "") ?: ""
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    /**
     * An empty token yields "Bearer " with nothing after it.
     */
    val authTokenAsHeader: String
        get() = "Bearer $token"

    /**
     * Identifies this device when an anonymous token is requested: the device's Android id, or a
     * random one made once and kept when the device has none.
     */
    val uuid: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: prefs.getString(KEY_UUID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_UUID, it).apply() }

    var name: String
        get() = prefs.getString(KEY_NAME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_NAME, value).apply()

    /**
     * Renamed on the JVM because the getter of the name property already takes getName; Kotlin
     * callers still call getName().
     */
    @JvmName("getDisplayName")
    fun getName(): String = name

    val phone: String
        get() = prefs.getString(KEY_PHONE, "") ?: ""

    /**
     * Private; only isLoggedInByMail reads it.
     */
    private val email: String
        get() = prefs.getString(KEY_EMAIL, "") ?: ""

    /**
     * Stores the token a login returned; from now on the user counts as logged in.
     */
    @JvmName("setUserToken")
    fun setToken(token: String) {
        // The token and the flag go into one edit, so they are stored together.
        prefs.edit().putString(KEY_TOKEN, token).putBoolean(KEY_LOGGED_IN, true).apply()
        // The mail state turns true only once setDisplayableData has also stored an e-mail; a
        // token alone publishes false.
        publishLoggedIn()
    }

    /**
     * Called with no arguments it clears the user's data, as when a new anonymous token is
     * fetched.
     */
    fun setDisplayableData(fullName: String? = null, phoneNumber: String? = null, emailAddress: String? = null) {
        // Nulls become empty strings, so the getters never see null and an empty e-mail means not
        // logged in by mail.
        prefs.edit()
            .putString(KEY_NAME, fullName ?: "")
            .putString(KEY_PHONE, phoneNumber ?: "")
            .putString(KEY_EMAIL, emailAddress ?: "")
            .apply()
        publishLoggedIn()
    }

    /**
     * True after any login, even before the e-mail is known.
     */
    fun isLoggedIn(): Boolean = prefs.getBoolean(KEY_LOGGED_IN, false)

    /**
     * A stored token and login flag without an e-mail give false here but true from isLoggedIn.
     */
    fun isLoggedInByMail(): Boolean = isLoggedIn() && email.isNotEmpty()

    /**
     * Emits whether the user is logged in by mail, now and on every change.
     */
    fun isLoggedInObs(): Observable<Boolean> = loggedInSubject.distinctUntilChanged()

    /**
     * Drops the user's token and data; the next request fetches a new anonymous token.
     */
    fun logout() {
        // The token is emptied rather than removed, which the token getter reads the same way as a
        // missing one.
        prefs.edit()
            .putString(KEY_TOKEN, "")
            .putBoolean(KEY_LOGGED_IN, false)
            .putString(KEY_NAME, "")
            .putString(KEY_PHONE, "")
            .putString(KEY_EMAIL, "")
            .apply()
        // Always publishes false, since the login flag is now off.
        publishLoggedIn()
    }

    /**
     * The server refused the session; whoever shows the login screen hears of it.
     */
    fun unauthorized() {
        // An event is sent on every call, so several refusals give several events.
        events.onNext(SessionEvents.UNAUTHORIZED)
    }

    /**
     * Session events, delivered on the main thread.
     */
    fun sessionEvents(): Observable<SessionEvents> = events.observeOn(AndroidSchedulers.mainThread())

    private fun publishLoggedIn() {
        // apply updates SharedPreferences' in-memory copy at once, so this read already sees the
        // values just written.
        loggedInSubject.onNext(isLoggedInByMail())
    }
}
