/*
 * Fragment helpers for error dialogs, toasts, the keyboard, status bar height and debug-only
 * crashes; the JvmName functions let Java code call the extensions as plain statics.
 */
package pl.evtario.pizzahut.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import pl.evtario.pizzahut.BuildConfig
import timber.log.Timber

/**
 * A fragment argument read on first use; the caller names its type.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Fragment.lazyArg(key: String): Lazy<T> = lazy { arguments?.get(key) as T }

/**
 * The error dialog with the message, or the generic network error when there is none; nothing
 * when the fragment is not attached.
 */
@SuppressLint("CheckResult")
fun Fragment.showNetworkError(message: String? = null) {
    val context = context ?: return
    ObservableDialogs.dialogOkError(context, message = if (message.isNullOrEmpty()) networkError() else message)
        .subscribe({}, { Timber.e(it) })
}

@JvmName("showNetworkErrorOn")
fun showNetworkError(fragment: Fragment, message: String?) = fragment.showNetworkError(message)

fun Fragment.toast(@StringRes id: Int) {
    // Skipped silently when the fragment has no context.
    context?.let { Toast.makeText(it, id, Toast.LENGTH_SHORT).show() }
}

@JvmName("toastOn")
fun toast(fragment: Fragment, @StringRes id: Int) = fragment.toast(id)

/**
 * Hides the soft keyboard of the window the given view is attached to.
 */
fun Context.hideKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun Fragment.getStatusBarHeight(): Int {
    // Looks the platform dimen up by name; a missing resource gives id 0 and so a height of 0.
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * A state that should not happen: it stops debug builds at once and is only logged in release.
 */
fun failFastOnDev(e: Throwable? = null) {
    val error = e ?: IllegalStateException("Unexpected state")
    // In debug the error is thrown before it is logged, so Timber only sees it in release.
    if (BuildConfig.DEBUG) throw error
    Timber.e(error)
}
