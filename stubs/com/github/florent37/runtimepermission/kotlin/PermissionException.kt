// Stand-in for florent37 runtime-permission: the exception thrown when requested permissions are refused.
package com.github.florent37.runtimepermission.kotlin

/**
 * [denied] were refused this time, [foreverDenied] were refused with "don't ask again" (the system
 * dialog no longer shows for them).
 */
class PermissionException(
    private val denied: List<String>,
    private val foreverDenied: List<String>
) : Exception("Permissions refused: ${denied + foreverDenied}") {

    fun hasDenied(): Boolean = denied.isNotEmpty()

    fun hasForeverDenied(): Boolean = foreverDenied.isNotEmpty()
}
