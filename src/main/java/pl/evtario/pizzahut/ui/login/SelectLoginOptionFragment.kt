/*
 * Lets the user choose to register, log in or buy as a guest, and forwards each choice to the
 * navigation object. If navigation is null, a tap does nothing. Both system back and the toolbar
 * icon finish the hosting activity. The guest choice first stores false under
 * "showWelcomeFragment" in defaultPrefs. That write happens even when navigation is null.
 */
package pl.evtario.pizzahut.ui.login

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import kotlinx.android.synthetic.main.fragment_select_login_option.*
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment

class SelectLoginOptionFragment : BaseMainFragment() {

    override val screenNameResId = R.string.screen_select_login_option

    override val viewLayoutId = R.layout.fragment_select_login_option

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun handleViews() {
        // Going back from this screen closes the activity
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().finish()
            }
        })
        toolbar.setNavigationOnClickListener {
            requireActivity().finish()
        }
        registerButton.setOnClickListener {
            navigation?.showRegisterScreen()
        }
        buyAsGuestButton.setOnClickListener {
            defaultPrefs.edit().putBoolean("showWelcomeFragment", false).apply()
            navigation?.closeAllAndShowMainScreen()
        }
        loginButton.setOnClickListener {
            navigation?.showLoginScreen()
        }
    }

    private fun bindViewModel() {
    }

    companion object {
        const val TAG = "SelectLoginOptionFragment"
    }
}
