/*
 * Produces one hash per signing certificate by hashing the package name with each signature's
 * character string; getFirstAppHash picks the first.
 */
package pl.evtario.pizzahut.util

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import timber.log.Timber
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Computes the app hash that the SMS Retriever expects at the end of a verification SMS: the
 * first 9 bytes of SHA-256 over "<package> <signature>", Base64 encoded to 11 characters.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {

    @Suppress("DEPRECATION")
    fun getAppSignatures(): List<String> = try {
        // A null signatures array gives an empty list, and signatures whose hash fails are dropped
        // by mapNotNull.
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            ?.mapNotNull { hash(packageName, it.toCharsString()) }
            ?: emptyList()
    } catch (e: PackageManager.NameNotFoundException) {
        Timber.e(e, "no package info for the app hash")
        emptyList()
    }

    /**
     * Empty when the app's signature cannot be read.
     */
    fun getFirstAppHash(): String = getAppSignatures().firstOrNull() ?: ""

    private fun hash(packageName: String, signature: String): String? = try {
        val digest = MessageDigest.getInstance(HASH_TYPE)
        digest.update("$packageName $signature".toByteArray(StandardCharsets.UTF_8))
        // 9 bytes are 72 bits, which Base64 encodes in exactly 12 characters with no padding;
        // substring keeps the first 11. NO_WRAP keeps line breaks out of the result.
        Base64.encodeToString(digest.digest().copyOfRange(0, NUM_HASHED_BYTES), Base64.NO_PADDING or Base64.NO_WRAP)
            .substring(0, NUM_BASE64_CHAR)
    } catch (e: NoSuchAlgorithmException) {
        // Null here is what mapNotNull in getAppSignatures filters out.
        Timber.e(e, "no $HASH_TYPE for the app hash")
        null
    }

    companion object {
        private const val HASH_TYPE = "SHA-256"
        private const val NUM_HASHED_BYTES = 9
        private const val NUM_BASE64_CHAR = 11
    }
}
