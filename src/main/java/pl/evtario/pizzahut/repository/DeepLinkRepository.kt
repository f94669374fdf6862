package pl.evtario.pizzahut.repository

import android.net.Uri
import io.reactivex.subjects.BehaviorSubject

class DeepLinkRepository {
    /**
     * BehaviorSubject replays the latest code to late subscribers.
     */
    val smsCode = BehaviorSubject.create<String>()

    // Publishes the SMS code carried by a code deep link, if the link matches.
    fun handleDeepLink(uri: Uri?) {
        // Captures everything after the code path segment; a null uri becomes the string "null"
        // and cannot match.
        val result = "http:\\/\\/app.example\\/code\\/(.+)$".toRegex().find(uri.toString())
        result?.let {
            // An empty capture group skips publishing.
            smsCode.onNext(it.groups[1]?.value ?: return)
        }
    }
}
