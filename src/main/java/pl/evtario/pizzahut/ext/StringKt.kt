/*
 * Null-safe helpers for blank checks, whitespace removal and length capping.
 */
package pl.evtario.pizzahut.ext

fun String?.nullIfBlank(): String? = if (this.isNullOrBlank())
    null
else
    this

fun <R> String.whenNotNullOrBlank(block: (str: String) -> R): R? {
    val str = nullIfBlank()

    return str?.let(block)
}

/**
 * Strips every whitespace character, tabs and newlines too, so "a b c" becomes "abc".
 */
fun String.Companion.removeAllSpaces(str: String): String {
    return str.replace("\\s".toRegex(), "");
}

@Suppress("unused")
fun String.truncate(str: String, len: Int) =
    if (str.length > len)
        str.substring(startIndex = 0, endIndex = len)
    else
        str
