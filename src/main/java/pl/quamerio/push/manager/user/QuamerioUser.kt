/*
 * Holds the current user's profile as JSON in PreferencesManager and lets callers change it
 * through the Edit builder. Edit loads the stored profile when it is created, and its setters
 * change that copy. save checks field lengths and the e-mail format, replaces the stored JSON,
 * then asks UserUpdateService to send it. Nothing is scheduled unless init has been given a
 * context. PreferencesManager must also be initialized for reads and writes to take effect.
 */
package pl.quamerio.push.manager.user

import android.content.Context
import java.util.Date
import kotlin.jvm.JvmStatic
import pl.quamerio.push.Logger
import pl.quamerio.push.extension.isEmail
import pl.quamerio.push.manager.PREFS_KEY_USER
import pl.quamerio.push.manager.PreferencesManager
import pl.quamerio.push.service.UserUpdateService

object QuamerioUser {

    // Constants
    private const val MAX_FIELD_SIZE = 64

    private var context: Context? = null

    /**
     * Returns false when validation fails or serialization gives null; in both cases the stored
     * profile is left untouched.
     */
    private fun put(user: QuamerioUserData): Boolean {
        if (isValid(user)) {
            user.toJsonString()?.let { userJsonString ->
                remove()
                PreferencesManager.put(PREFS_KEY_USER, userJsonString)
                return true
            }
        }
        return false
    }

    private fun isValid(user: QuamerioUserData): Boolean {
        fun String.isSizeInvalid() = length > MAX_FIELD_SIZE
        // Every check runs instead of stopping at the first failure, so each bad field gets
        // logged.
        var isValid = true

        // Verify e-mail
        if (!user.email.isBlank() && (!user.email.isEmail() || user.email.isSizeInvalid())) {
            // A blank e-mail passes. Otherwise it must pass isEmail and be at most 64 characters,
            // so a 65-character address is rejected.
            Logger.error("E-mail can be up to $MAX_FIELD_SIZE long and format have to be valid (${user.email})")
            isValid = false
        }

        // Verify company name
        if (user.companyName.isSizeInvalid()) {
            Logger.error("Company name can be up to $MAX_FIELD_SIZE long (${user.companyName})")
            isValid = false
        }

        // Verify first name
        if (user.firstName.isSizeInvalid()) {
            Logger.error("First name can be up to $MAX_FIELD_SIZE long (${user.firstName})")
            isValid = false
        }

        // Verify last name
        if (user.lastName.isSizeInvalid()) {
            Logger.error("Last name can be up to $MAX_FIELD_SIZE long (${user.lastName})")
            isValid = false
        }

        return isValid
    }

    /**
     * Store the context used to schedule user's details updates.
     */
    fun init(context: Context) {
        this.context = context
    }

    /**
     * Get current user's details
     */
    @JvmStatic
    fun get(): QuamerioUserData {
        // A missing or unparsable entry yields a fresh QuamerioUserData rather than null.
        return QuamerioUserData.fromJson(PreferencesManager.get(PREFS_KEY_USER) ?: "") ?: QuamerioUserData()
    }

    /**
     * Remove user's details from SharedPreferences
     */
    @JvmStatic
    fun remove() {
        PreferencesManager.remove(PREFS_KEY_USER)
    }

    class Edit {

        /**
         * A snapshot taken when the builder is made, so edits saved elsewhere after this point are
         * overwritten by save.
         */
        private val user: QuamerioUserData = QuamerioUser.get()

        fun email(email: String): QuamerioUser.Edit {
            user.email = email
            return this
        }

        fun phone(phone: String): QuamerioUser.Edit {
            user.phone = phone
            return this
        }

        fun firstName(firstName: String): QuamerioUser.Edit {
            user.firstName = firstName
            return this
        }

        fun lastName(lastName: String): QuamerioUser.Edit {
            user.lastName = lastName
            return this
        }

        fun companyName(companyName: String): QuamerioUser.Edit {
            user.companyName = companyName
            return this
        }

        fun customValue(key: String, value: String): QuamerioUser.Edit {
            // A repeated key replaces the earlier value within its own type's map.
            user.customStringValues[key] = value
            return this
        }

        fun customValue(key: String, value: Int): QuamerioUser.Edit {
            user.customIntValues[key] = value
            return this
        }

        fun customValue(key: String, value: Boolean): QuamerioUser.Edit {
            user.customBooleanValues[key] = value
            return this
        }

        fun customValue(key: String, value: Date): QuamerioUser.Edit {
            // Stored as seconds since the epoch
            user.customDateValues[key] = (value.time / 1000).toInt()
            return this
        }

        /**
         * Only the four custom maps are cleared; e-mail, names, phone and company stay.
         */
        fun removeCustomValues(): QuamerioUser.Edit {
            user.customStringValues.clear()
            user.customIntValues.clear()
            user.customBooleanValues.clear()
            user.customDateValues.clear()
            return this
        }

        /**
         * Save user's details and schedule sending them
         */
        fun save(): Boolean {
            val userSaved = QuamerioUser.put(user)
            // The update is scheduled even when put returned false, as long as init supplied a
            // context.
            context?.let { UserUpdateService.enqueueRequest(it) }
            return userSaved
        }
    }
}
