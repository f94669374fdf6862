/*
 * Shows a form for logging in or registering as a guest: name, phone, email and agreement
 * checkboxes. The form is passed to LogInAsGuestViewModel.validate, and the fragment then reacts
 * to what the view model emits. onViewCreated first configures the views, which may start
 * loadProfile, and then subscribes to the view model's action, loading and error streams. When the
 * user is already logged in by mail, the profile is loaded into the form and the email and
 * agreement controls are hidden. login() then takes the email and agreements from the cached
 * profile instead of the form. Most subscriptions are bound to viewLifecycleOwner, so they end
 * when the view is destroyed.
 */
package pl.evtario.pizzahut.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import org.koin.android.architecture.ext.viewModel

import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.analytics.QuamerioWrapper
import pl.evtario.pizzahut.api.Agreements
import pl.evtario.pizzahut.api.Customer
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.ui.MainNavigationInterface
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.fromHtmlCompat
import pl.evtario.pizzahut.util.getString as getResourceString
import pl.evtario.pizzahut.util.getTextString
import pl.evtario.pizzahut.util.setTextString
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.ClearableEditText
import pl.evtario.pizzahut.view.LoadingLayout

class LogInAsGuestFragment : BaseMainFragment() {
    override val screenNameResId = R.string.screen_register

    /**
     * Read lazily from the arguments. It is null when there are no arguments or the key is absent.
     * It is handed unchanged to performNavigationAction once the view model reports LOGGED_IN.
     */
    private val actionOnLogin: MainNavigationInterface.NavigationAction? by lazy {
        arguments?.get(ARG_ACTION_ON_LOGIN) as MainNavigationInterface.NavigationAction?
    }
    /**
     * Callers must put a Boolean under ARG_ERROR_UNAUTHORIZED. The cast is to non-null Boolean, so
     * a missing arguments bundle or key fails on first read in handleViews.
     */
    private val isErrorUnauthorized by lazy {
        arguments?.get(ARG_ERROR_UNAUTHORIZED) as Boolean
    }

    override val viewLayoutId = R.layout.fragment_login_as_guest

    /**
     * Supplied by Koin's viewModel delegate. It is internal so other code in the module can reach
     * it.
     */
    internal val viewModel: LogInAsGuestViewModel by viewModel()

    /**
     * handleViews must run before bindViewModel. It sets initial visibility and may already
     * subscribe to the profile through loadProfile.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews(savedInstanceState)
        bindViewModel()

    }

    fun onDeliveryAddressSelected(forceSetAddress: Boolean) {
    }

    /**
     * Wires listeners and sets default visibility for every agreement control. The branch on
     * isLoggedInByMail at the end then overrides that visibility, so the order of these steps
     * matters.
     */
    private fun handleViews(savedInstanceState: Bundle?) {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }

        // Every edit of the phone number re-runs updateNextButton.
        requireView().findViewById<ClearableEditText>(R.id.phoneNumber)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    updateNextButton()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

        // The terms box is reset only on a fresh start, so a restored fragment keeps the user's
        // choice.
        if (savedInstanceState == null) {
            requireView().findViewById<CheckBox>(R.id.acceptTerms).isChecked = false
        }

        requireView().findViewById<CheckBox>(R.id.acceptTerms).isVisible = true
        requireView().findViewById<CheckBox>(R.id.acceptEmail).isVisible = true
        requireView().findViewById<CheckBox>(R.id.acceptSms).isVisible = true
        requireView().findViewById<LinearLayout>(R.id.termsDescription).isVisible = true
        requireView().findViewById<TextView>(R.id.termsDescriptionSecond).isVisible = true
        requireView().findViewById<TextView>(R.id.agreementNote).isVisible = true
        requireView().findViewById<TextView>(R.id.agreementNote2).isVisible = true

        analyticsHelper.beginRegistration()

        // Same path as the DO_LOGIN action from the view model.
        requireView().findViewById<Button>(R.id.simpleNext).setOnClickListener {
            login()
        }

        // The dialog's result is not used. Binding it to the view lifecycle disposes it when the
        // view goes away.
        requireView().findViewById<ImageView>(R.id.showDataOwnerInfo).setOnClickListener {
            ObservableDialogs.dialogScrollHiperlinks(
                requireContext(),
                message = getString(R.string.data_owner_tooltip_order) ,
                okText = getString(R.string.i_agree)
            ).bindToLifecycle(viewLifecycleOwner).subscribe()
        }

        // The string resource is HTML. BetterLinkMovementMethod makes its links clickable, which
        // is why the same pair of steps repeats for the second note and the terms checkbox.
        requireView().findViewById<TextView>(R.id.agreementNote)
            .run {
                text = getString(R.string.agreements_note).fromHtmlCompat()
                movementMethod = BetterLinkMovementMethod.getInstance()
            }

        requireView().findViewById<TextView>(R.id.agreementNote2)
                .run {
                    text = getString(R.string.agreements_note_2nd).fromHtmlCompat()
                    movementMethod = BetterLinkMovementMethod.getInstance()
                }

        requireView().findViewById<CheckBox>(R.id.acceptTerms)
            .run {
                text = getString(R.string.user_terms_agreement).fromHtmlCompat()
                movementMethod = BetterLinkMovementMethod.getInstance()
            }

        // if it is called for unauthorized error code then show proper dialog
        if (isErrorUnauthorized) {
            showNetworkError(this, getString(R.string.error_unauthorized))
        }

        // A mail-logged-in user is not asked again for email or consents. On a fresh start the
        // form is filled from the profile and the terms box is pre-checked; login() reads the
        // email and agreements from the cached profile instead.
        if (viewModel.isLoggedInByMail()) {
            if (savedInstanceState == null) {
                loadProfile()
                requireView().findViewById<CheckBox>(R.id.acceptTerms).isChecked = true
                updateNextButton()
            }
            requireView().findViewById<CheckBox>(R.id.acceptTerms).isVisible = false
            requireView().findViewById<CheckBox>(R.id.acceptEmail).isVisible = false
            requireView().findViewById<CheckBox>(R.id.acceptSms).isVisible = false
            requireView().findViewById<ClearableEditText>(R.id.email).isVisible = false
            requireView().findViewById<LinearLayout>(R.id.termsDescription).isVisible = false
            requireView().findViewById<TextView>(R.id.termsDescriptionSecond).isVisible = false
            requireView().findViewById<TextView>(R.id.agreementNote).isVisible = false
            requireView().findViewById<TextView>(R.id.agreementNote2).isVisible = false

        } else {
            // Guest branch: a non-null takeawayName pre-fills the name field, and all consent
            // controls and the email field are shown.
            if (savedInstanceState == null) {
                requireView().findViewById<CheckBox>(R.id.acceptTerms).isChecked = false
            }

            viewModel.takeawayName?.let {
                requireView().findViewById<ClearableEditText>(R.id.name).setTextString(it)
            }

            requireView().findViewById<CheckBox>(R.id.acceptTerms).isVisible = true
            requireView().findViewById<CheckBox>(R.id.acceptEmail).isVisible = true
            requireView().findViewById<CheckBox>(R.id.acceptSms).isVisible = true
            requireView().findViewById<ClearableEditText>(R.id.email).isVisible = true
            requireView().findViewById<LinearLayout>(R.id.termsDescription).isVisible = true
            requireView().findViewById<TextView>(R.id.termsDescriptionSecond).isVisible = true
            requireView().findViewById<TextView>(R.id.agreementNote).isVisible = true
            requireView().findViewById<TextView>(R.id.agreementNote2).isVisible = true
            analyticsHelper.beginRegistration()
        }
    }

    /**
     * Maps each userData emission to the UI. isLoading shows the overlay. isError hides it and
     * offers Retry, which calls loadProfile again, or Cancel, which goes back. Any other state
     * counts as success and fills the form.
     */
    internal fun loadProfile() {
        viewModel.userData
                .bindToLifecycle(viewLifecycleOwner)
            .subscribe { userData ->
                when {
                    userData.isLoading -> requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
                    userData.isError -> {
                        requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                        ObservableDialogs.dialogYesNoError(
                            requireContext(),
                            message = userData.message,
                            yesText = getString(R.string.retry),
                            noText = getString(R.string.cancel)
                        )
                            .bindToLifecycle(this)
                            .subscribe { positive ->
                                if (positive) {
                                    loadProfile()
                                } else {
                                    navigation?.goBack()
                                }
                            }
                    }
                    else -> {
                        requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                        requireView().findViewById<ClearableEditText>(R.id.name)
                                .setTextString(userData.data?.firstName ?: "")
                        requireView().findViewById<ClearableEditText>(R.id.phoneNumber)
                                .setTextString(userData.data?.phoneNo ?: "")
                        //also save user data in repository for later use
                        userData.data?.let { profile ->
                            viewModel.restaurantRepository
                                .setAgreements(profile.agreements)
                            viewModel.restaurantRepository
                                .setCustomer(Customer(
                                    profile.firstName,
                                    profile.phoneNo,
                                    profile.emailAddress))
                        }
                    }
                }
            }
    }

    /**
     * Subscribes to three view-model streams, all disposed with the view: one-shot actions, the
     * loading flag and one-shot error messages.
     */
    private fun bindViewModel() {
        viewModel.actionSingleEvent
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
                when (it) {
                    // The view model can ask for a login, which re-reads the current form exactly
                    // as the Next button does.
                    LogInAsGuestViewModel.Action.DO_LOGIN -> {
                        login()
                    }
                    // Navigates with the action from the arguments, then records the completion
                    // event.
                    LogInAsGuestViewModel.Action.LOGGED_IN -> {
                        navigation?.performNavigationAction(actionOnLogin)
                        QuamerioWrapper.trackEvent("login_completed")
                    }
                    // Shown when the view model reports USER_AMBIGUOUS. This subscription ends at
                    // ON_STOP, not with the view.
                    LogInAsGuestViewModel.Action.USER_AMBIGUOUS -> {
                        // here show dialog for entering user email
                        ObservableDialogs.dialogInput(
                            context,
                            message = getResourceString(R.string.error_user_ambiguous),
                            hint = getResourceString(R.string.enter_email),
                            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                            yesText = getResourceString(R.string.next),
                            noText = getResourceString(R.string.cancel)
                        )
                            .bindUntilEvent(this, Lifecycle.Event.ON_STOP)
                            .subscribe { }
                    }
                    else -> {
                    }
                }
            }
        viewModel.isLoading()
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
                // Only an exact true shows the overlay; any other value hides it.
                if (it == true) {
                    requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
                } else {
                    requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                }

            }

        viewModel.errorMessageSingleEvent
            .bindToLifecycle(viewLifecycleOwner)
            .subscribe {
                // Each error message the view model emits goes through the shared network-error
                // display.
                showNetworkError(this, it)
            }
    }

    /**
     * Hides the soft keyboard whenever the screen leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    /**
     * Only ever makes the button visible and never hides it. It is called on each phone edit and
     * after the profile pre-fill.
     */
    private fun updateNextButton() {
        requireView().findViewById<Button>(R.id.simpleNext).isVisible = true
    }

    /**
     * Collects the inputs and hands them to validate; the view model's streams report the result.
     */
    private fun login() {
        // Name and phone always come from the fields. Email and agreements come from
        // userProfileCached, or an empty string and four false flags when the cache is null.
        if (viewModel.isLoggedInByMail()) {
            viewModel.validate(
                name = requireView().findViewById<ClearableEditText>(R.id.name)
                    .getTextString(),
                telNo = requireView().findViewById<ClearableEditText>(R.id.phoneNumber)
                    .getTextString(),
                email = viewModel.userProfileRepository.userProfileCached?.emailAddress ?: "",
                agreements = viewModel.userProfileRepository.userProfileCached?.agreements ?: Agreements(false, false, false, false)
            )
        } else {
            // Guest path: every value, including email and consents, is read from the form.
            viewModel.validate(
                name = requireView().findViewById<ClearableEditText>(R.id.name)
                    .getTextString(),
                telNo = requireView().findViewById<ClearableEditText>(R.id.phoneNumber)
                    .getTextString(),
                email = requireView().findViewById<ClearableEditText>(R.id.email)
                    .getTextString(),
                agreements = Agreements(
                    requireView().findViewById<CheckBox>(R.id.acceptTerms).isChecked,
                    requireView().findViewById<CheckBox>(R.id.acceptTerms).isChecked,
                    requireView().findViewById<CheckBox>(R.id.acceptEmail).isChecked,
                    requireView().findViewById<CheckBox>(R.id.acceptSms).isChecked
                )
            )
        }
    }

    /**
     * Argument keys used when building this fragment's arguments, plus the tag string.
     */
    companion object {
        const val TAG = "LoginFragment"
        const val ARG_ACTION_ON_LOGIN = "ARG_ACTION_ON_LOGIN"
        const val ARG_ERROR_UNAUTHORIZED = "ARG_ERROR_UNAUTHORIZED"
    }
}
