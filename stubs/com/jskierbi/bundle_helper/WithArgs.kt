// Stand-in for jskierbi bundle_helper: puts key/value pairs into a fragment's arguments.
package com.jskierbi.bundle_helper

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** Adds [args] to the fragment's arguments (any type a Bundle holds) and returns the fragment. */
fun <T : Fragment> T.withArgs(vararg args: Pair<String, Any?>): T = apply {
    arguments = (arguments ?: Bundle()).apply { putAll(bundleOf(*args)) }
}
