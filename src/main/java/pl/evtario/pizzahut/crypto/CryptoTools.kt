/*
 * Produces AES ciphers in ECB mode with PKCS5 padding from a key taken directly from a fixed
 * password's bytes. Callers get the key from generateDefaultKey and pass it to getEncryptCipher or
 * getDecryptCipher, and each of these returns a newly initialised Cipher.
 */
package pl.evtario.pizzahut.crypto

import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object CryptoTools {

    // AES encryption in ECB mode with PKCS5 padding
    private const val ENC_TYPE = "AES/ECB/PKCS5Padding"

    // Truncated to the maximum allowed key length when used as a key
    private const val DEFAULT_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER"

    fun generateDefaultKey() = generateKey(DEFAULT_PASSWORD)

    private fun generateKey(password: String): SecretKey {
        var passwordBytes = password.toByteArray()
        // Usually 16: with no policy limit, getMaxAllowedKeyLength returns Integer.MAX_VALUE,
        // which the cap turns into 128 bits, or 16 bytes, so a 40-byte password keeps only its
        // first 16.
        val keyLen = maxKeyLen()
        if (passwordBytes.size > keyLen) {
            passwordBytes = Arrays.copyOf(passwordBytes, keyLen)
        }
        // Shorter passwords are used as they are, so init throws InvalidKeyException unless their
        // length is 16, 24 or 32 bytes.
        return SecretKeySpec(passwordBytes, "AES")
    }

    // at most 128 bits, the limit of the crypto policy the code was written for (AES takes 16, 24 or 32 bytes)
    private fun maxKeyLen(): Int = minOf(Cipher.getMaxAllowedKeyLength(ENC_TYPE), 128) / 8

    fun getDecryptCipher(key: SecretKey): Cipher {
        val c = Cipher.getInstance(ENC_TYPE)
        c.init(Cipher.DECRYPT_MODE, key)
        return c
    }

    fun getEncryptCipher(key: SecretKey): Cipher {
        val c = Cipher.getInstance(ENC_TYPE)
        c.init(Cipher.ENCRYPT_MODE, key)
        return c
    }
}
