/*
 * Runs the restore-password screen. The send button passes the typed email to
 * RestorePasswordViewModel, and the fragment reacts to the view model's two LiveData outputs. An
 * error string is shown through showNetworkError. A true restore result opens an OK dialog with
 * the success text, and a false one shows nothing. Toolbar navigation and the cancel button both
 * hide the keyboard before popping the back stack.
 */
package pl.evtario.pizzahut.ui.login

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fragment_restore_password.*
import org.koin.android.architecture.ext.viewModel
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.ui.BaseMainFragment
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError

class RestorePasswordFragment : BaseMainFragment() {

    override val screenNameResId = R.string.screen_restore_password

    override val viewLayoutId = R.layout.fragment_restore_password

    private val viewModel by viewModel<RestorePasswordViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleViews()
        bindViewModel()
    }

    private fun bindViewModel() {
        // Observed with the view as owner, so each recreated view has one observer of each.
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            showNetworkError(it)
        })

        viewModel.restoreResponse.observe(viewLifecycleOwner, Observer {
            if (it) {
                // The dialog stream is bound to this fragment's lifecycle so its subscription ends
                // with the fragment, and subscribe() ignores whatever the dialog emits.
                ObservableDialogs.dialogOk(requireContext(), getString(R.string.password),
                    getString(R.string.restore_password_success))
                    .bindToLifecycle(this)
                    .subscribe()
            }
        })
    }

    private fun handleViews() {
        toolbar.setNavigationOnClickListener {
            hideKeyboard()
            fragmentManager?.popBackStack()
        }
        cancel.setOnClickListener {
            hideKeyboard()
            fragmentManager?.popBackStack()
        }
        sendButton.setOnClickListener {
            // The raw text goes unchecked here because RestorePasswordViewModel does the
            // validation.
            viewModel.restorePassword(email.text.toString())
        }
    }

    companion object {
        const val TAG = "RestorePasswordFragment"
    }
}
