/*
 * Collection helpers: a shallow list snapshot, a deep copy through Java serialization, and
 * null-or-empty checks whose contracts let the compiler smart-cast after a false result.
 */
package pl.evtario.pizzahut.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * A snapshot of the list, so a diff compares against the items as they were.
 */
fun <T> List<T>.copy(): List<T> = toList()

/**
 * A copy sharing nothing with the original, made by serializing it; null stays null.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Serializable?> T.deepCopy(): T {
    if (this == null) return this
    // Closing the ObjectOutputStream through use flushes it before toByteArray reads the buffer;
    // every object reached must be Serializable.
    val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(this) } }.toByteArray()
    return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() } as T
}

/**
 * The JvmName keeps this function's static signature apart from the extension's, which would
 * otherwise clash.
 */
@JvmName("deepCopyOf")
fun <T : Serializable?> deepCopy(value: T): T = value.deepCopy()

@OptIn(ExperimentalContracts::class)
fun Collection<*>?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return this == null || isEmpty()
}

@JvmName("isNullOrEmptyOf")
fun isNullOrEmpty(collection: Collection<*>?): Boolean = collection.isNullOrEmpty()

@OptIn(ExperimentalContracts::class)
fun CharSequence?.isNullOrEmpty(): Boolean {
    contract { returns(false) implies (this@isNullOrEmpty != null) }
    return this == null || length == 0
}
