/*
 * Builds the information screen from click handlers: the help and suggestion items open an email
 * chooser through sendEmail, the regulations and allergens items open their configured URLs, and a
 * label shows the app version. A URL whose text ends in pdf, in any letter case, goes to an
 * external viewer through ACTION_VIEW. A regulations URL that does not end that way is shown
 * through the in-app navigation instead.
 */
package pl.evtario.pizzahut.ui.information

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toolbar
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.ui.BaseMainFragment

class InformationFragment : BaseMainFragment() {
    override val viewLayoutId: Int get() {
        return R.layout.fragment_information
    }

    override val screenNameResId: Int get() {
        return  R.string.screen_information
    }

    companion object {
        const val TAG = "InformationFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { fragmentManager?.popBackStack() }

        view.findViewById<TextView>(R.id.help).setOnClickListener {
            // The help email carries a body with the app version, device model and Android
            // release, while the suggestions email has none.
            sendEmail(R.string.info_email, R.string.help_email_subject, buildEmailContent())
        }

        view.findViewById<TextView>(R.id.suggestions).setOnClickListener {
            sendEmail(R.string.info_email, R.string.suggestions_email_subject)
            QuamerioWrapper.trackEvent("suggestion_sent")
        }

        view.findViewById<TextView>(R.id.regs).setOnClickListener {
            // For a URL ending in .PDF the test is true, so showInApp is false and the external
            // viewer branch runs.
            val showInApp = getString(R.string.regs_url).endsWith("pdf", ignoreCase = true).not()
            if (showInApp) {
                navigation?.showRegulations()
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.regs_url)))
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // NO_HISTORY keeps the viewer activity out of the task's history once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_FROM_BACKGROUND)
                startActivity(intent)
            }
        }
        view.findViewById<TextView>(R.id.allergens).setOnClickListener {
            val showInApp = getString(R.string.allergens_url).endsWith("pdf", ignoreCase = true).not()
            if (!showInApp) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.allergens_url)))
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_FROM_BACKGROUND)
                startActivity(intent)
            }
        }

        view.findViewById<TextView>(R.id.versionLabel).text = getString(R.string.version_info, "1.8.09")
    }

    private fun buildEmailContent(): String {
        return "1.8.09, ${Build.MODEL}, ${Build.VERSION.RELEASE}"
    }

    /**
     * EXTRA_EMAIL takes an array of addresses; the body is added only when predefinedInfo is
     * non-blank, and createChooser makes the user pick a mail app each time.
     */
    private fun sendEmail(emailRes : Int, emailSubjectRes : Int, predefinedInfo: String = "") {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        intent.putExtra(Intent.EXTRA_EMAIL,  arrayOf(getString(emailRes)))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(emailSubjectRes))
        if (!predefinedInfo.isBlank()) {
            intent.putExtra(Intent.EXTRA_TEXT, predefinedInfo)
        }

        startActivity(Intent.createChooser(intent,  getString(R.string.send_email)))
    }

}
