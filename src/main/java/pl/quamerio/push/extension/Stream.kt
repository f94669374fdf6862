/*
 * Converts any object to bytes and back with Java serialization. Each direction returns null when
 * the streams throw an IOException. Also supplies an empty input stream.
 */
package pl.quamerio.push.extension

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

fun empty() = ByteArrayInputStream(byteArrayOf())

fun Any.toByteArray(): ByteArray? = try {
    ByteArrayOutputStream().use { byteArray ->
        ObjectOutputStream(byteArray).use { objectOutput ->
            objectOutput.writeObject(this)
            byteArray.toByteArray()
        }
    }
} catch (e: IOException) {
    // Serialization failures, including NotSerializableException for a receiver that is not
    // Serializable, end here as null.
    null
}

fun ByteArray.toAny(): Any? = try {
    ByteArrayInputStream(this).use { byte ->
        ObjectInputStream(byte).use { objectInput ->
            objectInput.readObject()
        }
    }
} catch (e: IOException) {
    null
}
