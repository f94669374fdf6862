/*
 * Email-and-password login screen. On view creation it wires the widgets to navigation and to the
 * view model, then observes the view model's error, success and loading LiveData. A tap on the
 * next button sends the typed credentials to loginByMail, and results come back only through those
 * three observed streams. The "showWelcomeFragment" flag in defaultPrefs is shared by the back
 * button and the success handler: after a successful login it is false, so back leads to the main
 * screen instead of the login options.
 */
package pl.evtario.pizzahut.ui.login

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import org.koin.android.architecture.ext.viewModel

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.LoginMailBody
import pl.evtario.pizzahut.ext.removeAllSpaces
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.MainNavigationInterface
import pl.evtario.pizzahut.view.ClearableEditText
import pl.evtario.pizzahut.view.LoadingLayout

import timber.log.Timber

class LoginByMailFragment : BaseMainFragment() {
    override val screenNameResId = R.string.screen_login
    override val viewLayoutId = R.layout.fragment_login_by_mail

    companion object {
        const val TAG = "LoginByMailFragment"
        const val ARG_ACTION_ON_LOGIN = "ARG_ACTION_ON_LOGIN"
        const val ARG_DEFAULT_MSG = "ARG_DEFAULT_MSG"
    }

    private val viewModel by viewModel<LoginByMailViewModel>()

    /**
     * Read lazily from the fragment arguments and null when there are no arguments or no such key;
     * at login success only the SHOW_PAYMENT_SCREEN type is acted on.
     */
    private val actionOnLogin: MainNavigationInterface.NavigationAction? by lazy {
        arguments?.get(ARG_ACTION_ON_LOGIN) as MainNavigationInterface.NavigationAction?
    }

    /**
     * Optional text shown in the error banner as soon as the view is set up.
     */
    private val defaultMessage: String? by lazy {
        arguments?.get(ARG_DEFAULT_MSG) as String?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        // Each emitted message unhides the banner and replaces its text; the banner then stays
        // visible until closeErrorBtn is tapped.
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            Timber.e("errorMessage " + it)
            requireView().findViewById<ConstraintLayout>(R.id.errorContainer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.errorText).text = it
            requireView().findViewById<ConstraintLayout>(R.id.errorContainer).invalidate()
        })

        // Clears the welcome flag first, then routes to the payment screen only for that action
        // type; a null action or any other type falls to the else branch and shows the main
        // screen.
        viewModel.loginSuccess.observe(viewLifecycleOwner, Observer {
            defaultPrefs.edit().putBoolean("showWelcomeFragment", false).apply()
                when (actionOnLogin?.type) {
                    MainNavigationInterface.NavigationActionType.SHOW_PAYMENT_SCREEN -> {
                        navigation?.performNavigationAction(actionOnLogin)
                    }
                    else -> navigation?.closeAllAndShowMainScreen()
                }
        })

        // The loading overlay mirrors isLoading, which the view model sets true before each
        // request and false on every result.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<LoadingLayout>(R.id.loadingLayout).setLoading(it)
        })
    }

    private fun handleViews() {
        // Hidden by default, then reopened just below when defaultMessage is present.
        requireView().findViewById<ConstraintLayout>(R.id.errorContainer).visibility = View.GONE

        // Returning true consumes the long click so nothing further handles it.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnLongClickListener {
            true
        }

        defaultMessage?.let {
            requireView().findViewById<ConstraintLayout>(R.id.errorContainer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.errorText).text = it
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // The default of true applies when the flag was never written, so back leads to the
            // login options until a login succeeds.
            if (defaultPrefs.getBoolean("showWelcomeFragment", true)) {
                navigation?.showSelectLoginOptionScreen()
            } else {
                navigation?.showMainScreen()
            }
        }

        requireView().findViewById<TextView>(R.id.register).setOnClickListener {
            navigation?.showRegisterScreen()
        }

        requireView().findViewById<Button>(R.id.simpleNext).setOnClickListener {
            // The email has spaces stripped by removeAllSpaces while the password is sent exactly
            // as typed.
            viewModel.loginByMail(
                LoginMailBody(
                    String.removeAllSpaces(requireView().findViewById<ClearableEditText>(R.id.email).text.toString()),
                    requireView().findViewById<ClearableEditText>(R.id.password).text.toString()
                )
            )
        }

        requireView().findViewById<ImageView>(R.id.closeErrorBtn).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.errorContainer).visibility =
                View.GONE
        }

        requireView().findViewById<TextView>(R.id.forgotPasswordButton).setOnClickListener {
            navigation?.showForgotPasswordScreen()
        }

        with(requireView().findViewById<TextView>(R.id.register)) {
            // OR-ing adds the underline while keeping the flags the text view already had.
            paintFlags = requireView().findViewById<TextView>(R.id.register).paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so the keyboard is dismissed when the screen is left or the app goes
        // to the background.
        hideKeyboard()
    }
}
