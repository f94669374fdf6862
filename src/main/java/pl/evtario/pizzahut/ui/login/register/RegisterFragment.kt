/*
 * Runs the registration screen: it fills the form, sends what the user typed to RegisterViewModel
 * and reacts to the view model's LiveData and Rx outputs. onViewCreated first sets up the views
 * and click listeners, then subscribes to the view model, so the SMS code box is hidden before any
 * phone-confirmation event can show it. When the phone must be confirmed, SMS receiving starts on
 * the activity and incoming codes fill the code field. onDestroyView passes the activity back to
 * the view model to match that start.
 */
package pl.evtario.pizzahut.ui.login.register

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.fragment_register.view.*
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import org.koin.android.architecture.ext.viewModel
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.Agreements
import pl.evtario.pizzahut.api.RegisterRequestBody
import pl.evtario.pizzahut.ext.removeAllSpaces
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.fromHtmlCompat
import pl.evtario.pizzahut.util.getString as getResString
import pl.evtario.pizzahut.util.setTextString
import pl.evtario.pizzahut.util.showNetworkError

class RegisterFragment : BaseMainFragment() {

    companion object {
        const val TAG = "RegisterFragment"
    }

    private val viewModel by viewModel<RegisterViewModel>()
    override val screenNameResId = R.string.screen_register
    override val viewLayoutId = R.layout.fragment_register

    private var disposables = mutableListOf<Disposable>()

    val isLoading: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        with(viewModel) {
            // The emitted value is ignored; every emission starts SMS receiving and shows the code
            // box.
            neededPhoneConfirmation.observe(viewLifecycleOwner, Observer {
                requestPermission()
                requireView().smsCodeContainer.visibility = View.VISIBLE
            })

            errorMessage.observe(viewLifecycleOwner, Observer {
                showNetworkError(it)
            })

            // Inside with(viewModel) this isLoading resolves to the view model's member, not the
            // fragment's subject above.
            isLoading.observe(viewLifecycleOwner, Observer {
                requireView().loadingLayout.setLoading(it)
            })

            // If navigation is null, a successful registration leaves the user on this screen.
            isRegisterSuccess.observe(viewLifecycleOwner, Observer { _ ->
                navigation?.showLoginScreen(loginByMailDefaulMessage = getString(R.string.first_login_hint))
            })

            // Bound to viewLifecycleOwner, so the subscription ends when the view is destroyed;
            // each code replaces the field's text.
            fillCode
                .bindToLifecycle(viewLifecycleOwner)
                .subscribe {
                    requireView().smsCode.setText(it)
                }

            // Pre-fills the form from guest data when present; null text fields become empty
            // strings and missing marketing flags leave their boxes unchecked.
            getGuestData?.let { user ->
                requireView().name.setTextString(user.name ?: "")
                requireView().email.setTextString(user.email ?: "")
                requireView().phoneNumber.setTextString(user.telNo ?: "")
                requireView().acceptTerms.isChecked = user.agreements.acceptTerms
                requireView().acceptEmail.isChecked = user.agreements.acceptMarketingEmailAgreement
                        ?: false
                requireView().acceptSms.isChecked = user.agreements.acceptMarketingSmsAgreement
                        ?: false
            }
        }
    }

    /**
     * If fragmentManager is null, only the keyboard is hidden and the screen stays.
     */
    fun handleOnBack() {
        hideKeyboard()
        fragmentManager?.popBackStack()
    }

    private fun handleViews() {
        // Stays hidden until the view model reports that the phone needs confirmation.
        requireView().smsCodeContainer.visibility = View.GONE
        requireView().toolbar.setNavigationOnClickListener {
            handleOnBack()
        }

        with(requireView()) {
            agreementNote.text = fromHtmlCompat(getString(R.string.agreements_note))
            agreementNote.movementMethod = BetterLinkMovementMethod.getInstance()

            agreementNote2.text = fromHtmlCompat(getString(R.string.agreements_note_2nd))
            agreementNote2.movementMethod = BetterLinkMovementMethod.getInstance()

            acceptTerms.text = fromHtmlCompat(getString(R.string.user_terms_agreement))
            acceptTerms.movementMethod = BetterLinkMovementMethod.getInstance()

            // A null transformation shows the password as plain text, so each tap switches between
            // masked and visible.
            passwordVisabilityBouuon.setOnClickListener {
                with(password) {
                    if (transformationMethod == null) {
                        transformationMethod = PasswordTransformationMethod()
                    } else {
                        transformationMethod = null
                    }
                }
            }

            simpleNext.setOnClickListener {
                hideKeyboard()

                val agreement = Agreements(
                    acceptTerms.isChecked,
                    acceptTerms.isChecked,
                    acceptEmail.isChecked,
                    acceptSms.isChecked
                )
                // Email and name are sent with every space removed, while the phone number is sent
                // as typed. The single password field supplies both password and repeatPassword,
                // so they always match.
                viewModel.registerByMail(
                    RegisterRequestBody(
                        String.removeAllSpaces(email.text.toString()),
                        String.removeAllSpaces(name.text.toString()),
                        password = password.text.toString(),
                        repeatPassword = password.text.toString(),
                        phoneNo = phoneNumber.text.toString(),
                        agreements = agreement
                    )
                )
            }

            smsCancel.setOnClickListener {
                // Yes hides the code box so the user can edit the number and submit again. No
                // closes everything and opens the main screen. The subscription ends at ON_STOP,
                // so a reply after the fragment stops is not handled.
                ObservableDialogs.dialogYesNo(
                    it.context,
                    getResString(R.string.pizzahut),
                    "",
                    getResString(R.string.retry_register_phone),
                    getResString(R.string.order_as_guest)
                ).bindUntilEvent(this@RegisterFragment, Lifecycle.Event.ON_STOP)
                    .subscribe { retry ->
                        if (retry) requireView().smsCodeContainer.visibility = View.GONE
                        else navigation?.closeAllAndShowMainScreen()
                    }
            }

            // The code is sent as typed; the view model's outputs above report the result.
            smsNext.setOnClickListener {
                viewModel.confirmSms(smsCode.text.toString())
            }

            showDataOwnerInfo.setOnClickListener {
                // The dialog's result is not used; subscribing only shows it for as long as the
                // view exists.
                ObservableDialogs.dialogScrollHiperlinks(
                    requireContext(),
                    message = getString(R.string.data_owner_tooltip),
                    okText = getString(R.string.i_agree)
                )
                    .bindToLifecycle(viewLifecycleOwner)
                    .subscribe()
            }
        }
    }

    /**
     * Starts SMS receiving with the current activity and moves focus to the code field.
     */
    private fun requestPermission() {
        // Without a view requireView would throw, so nothing is started when no view exists.
        if (view == null) return
        viewModel.startSmsReceiving(requireActivity())
        requireView().smsCode.requestFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Gives the view model the activity so it can undo what startSmsReceiving set up on it.
        viewModel.onDestroyView(requireActivity())
    }
}
