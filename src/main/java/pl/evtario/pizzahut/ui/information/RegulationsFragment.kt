/*
 * Shows the regulations page inside a WebView: it loads the regs_url string resource with
 * JavaScript enabled, and the toolbar's navigation button pops the fragment back stack to leave.
 */
package pl.evtario.pizzahut.ui.information

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Toolbar
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment

class RegulationsFragment: BaseMainFragment() {
    override val viewLayoutId: Int get() {
        return R.layout.fragment_regulations
    }
    override val screenNameResId: Int get() {
        return R.string.screen_regulations
    }

    companion object {
        const val TAG = "RegulationsFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { fragmentManager?.popBackStack() }
        // JavaScript is switched on through apply before loadUrl runs, so the setting holds for
        // the first page load.
        view.findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
        }.loadUrl(getString(R.string.regs_url))
    }
}
