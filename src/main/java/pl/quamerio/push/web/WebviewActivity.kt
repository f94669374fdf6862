/*
 * Shows a push action's url in a full-screen WebView inside the app. openUri puts the url in the
 * intent and starts the activity; onCreate builds the WebView, loads that url, and Back walks the
 * page history before closing the screen.
 */
package pl.quamerio.push.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows a push action's url in a web view inside the app.
 */
class WebviewActivity : Activity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        // Links open in this web view, not in a browser.
        webView.webViewClient = WebViewClient()
        // Pages loaded here may run their scripts.
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        // Without the extra the activity stays open on a blank page.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    /**
     * Back first goes to the previous page; only at the first page does it close the activity.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * The key both openUri and onCreate use; changing one side alone loses the url.
         */
        private const val EXTRA_URL = "pl.quamerio.push.web.extra-url"

        fun openUri(context: Context, url: String) {
            val intent = Intent(context, WebviewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                // Callers may pass an application context, which has no task of its own.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }
}
