/*
 * Writes objects as Gson JSON through a cipher stream into a file, and reads them back decrypted
 * as text. Both ciphers come from the one key held by the helper, so data saved under a name can
 * be read back by the same helper.
 */
package pl.evtario.pizzahut.crypto

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Reader
import java.io.StringReader
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream

/**
 * Keeps the repositories' state as JSON in encrypted files of the app's private files directory,
 * using CryptoTools' cipher with its default key.
 */
class FileCryptoHelper(private val context: Context) {

    /**
     * Made on first use and then kept, so every save and read of this helper uses the same key.
     */
    private val key by lazy { CryptoTools.generateDefaultKey() }

    /**
     * Replaces the file's content with the object as JSON.
     */
    fun saveJson(name: String, obj: Any?) {
        // A new cipher on each call, since a Cipher keeps state across the stream it processes.
        val cipher = CryptoTools.getEncryptCipher(key)
        // use closes the writer, which closes the cipher stream and so writes the cipher's final
        // block; without the close the file would be cut short.
        OutputStreamWriter(CipherOutputStream(file(name).outputStream(), cipher), Charsets.UTF_8).use {
            Gson().toJson(obj, it)
        }
    }

    /**
     * A reader of the decrypted JSON, read whole so the file is closed at once; throws
     * FileNotFoundException when nothing was saved yet.
     */
    fun getEncryptedFileReader(name: String): Reader {
        val cipher = CryptoTools.getDecryptCipher(key)
        // A missing file or a decryption failure surfaces as an exception here, before any reader
        // is returned.
        val json = InputStreamReader(CipherInputStream(file(name).inputStream(), cipher), Charsets.UTF_8).use { it.readText() }
        return StringReader(json)
    }

    /**
     * The same name always maps to the same file under filesDir, so saveJson overwrites exactly
     * what getEncryptedFileReader reads.
     */
    private fun file(name: String) = File(context.filesDir, name)
}
