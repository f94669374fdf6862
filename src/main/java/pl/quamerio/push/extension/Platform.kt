/*
 * Small helpers: find an enum constant by name with a default, run a block when a value is null or
 * a Boolean is true, and check whether any activity resolves an intent.
 */
package pl.quamerio.push.extension

import android.content.Context
import android.content.Intent

/**
 * Matching ignores case by default; a null name matches no constant and yields null.
 */
fun <T> Class<T>.toEnumOrNull(name: String?, ignoreCase: Boolean = true) =
    enumConstants.firstOrNull { name.equals((it as? Enum<*>)?.name, ignoreCase) }

fun <T> Class<T>.toEnumOrDefault(name: String?, defaultEnum: T, ignoreCase: Boolean = true) =
    toEnumOrNull(name, ignoreCase) ?: defaultEnum

fun <T> T.ifNull(block: () -> Unit) = apply { if (this == null) block() }
fun Boolean.alsoIfTrue(block: (it: Boolean) -> Unit): Boolean = this.also {
    if (it) block.invoke(it)
}

fun Intent.canBeHandled(context: Context): Boolean {
    return resolveActivity(context.packageManager) != null
}
