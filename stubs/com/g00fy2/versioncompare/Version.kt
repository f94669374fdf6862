// Stand-in for versioncompare's Version: compares dotted version names such as "1.8.09".
package com.g00fy2.versioncompare

/**
 * Numeric parts are compared one by one (missing parts count as 0, leading zeros are ignored); a
 * suffix after the numbers ("1.2.0-beta") makes a version lower than the same one without.
 */
class Version(version: String) {

    private val parts: List<Long>
    private val suffix: String

    init {
        val numbers = version.trim().takeWhile { it.isDigit() || it == '.' }
        parts = numbers.split('.').filter { it.isNotEmpty() }.map { it.toLong() }
        suffix = version.trim().substring(numbers.length)
    }

    fun isLowerThan(other: String): Boolean = compareTo(Version(other)) < 0

    private fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val compared = parts.getOrElse(i) { 0L }.compareTo(other.parts.getOrElse(i) { 0L })
            if (compared != 0) return compared
        }
        return when {
            suffix.isEmpty() && other.suffix.isNotEmpty() -> 1
            suffix.isNotEmpty() && other.suffix.isEmpty() -> -1
            else -> suffix.compareTo(other.suffix)
        }
    }
}
