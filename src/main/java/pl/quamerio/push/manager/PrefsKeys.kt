/*
 * Shared names for the preferences file and its keys, used by PreferencesManager, FcmTokenManager
 * and QuamerioUser.
 */
package pl.quamerio.push.manager

/**
 * FcmTokenManager opens this same file directly, so its token sits beside the keys that
 * PreferencesManager writes.
 */
const val PREFS_NAME = "pl.quamerio.push.prefs"
const val PREFS_KEY_FCM_TOKEN = "prefs-key-fcm-token"
const val PREFS_KEY_LAST_VERSION_CODE = "prefs-key-last-version-code"
const val PREFS_KEY_LAST_INTERACTED_PUSH = "prefs-key-last-interacted-push"
const val PREFS_KEY_USER = "prefs-key-user"
const val PREFS_KEY_UUID = "prefs-uuid"
