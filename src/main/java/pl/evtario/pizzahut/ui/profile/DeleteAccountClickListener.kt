/*
 * Handles the delete-account button by asking for confirmation, calling the view model's deletion
 * request and reporting the result. The yes/no dialog is bound until the fragment's ON_STOP, and
 * only a true answer starts the request. That request runs on the io scheduler, is wrapped into
 * Lce states and is observed on the main thread, bound to the view lifecycle. On a response
 * without an error body, the user is logged out and the current order is cleared. An OK dialog
 * then follows, and confirming it closes all screens and shows the main one.
 */
package pl.evtario.pizzahut.ui.profile

import android.view.View
import androidx.lifecycle.Lifecycle
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.BaseErrorBody
import pl.evtario.pizzahut.api.BaseErrorResponse
import pl.evtario.pizzahut.model.lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout

internal class DeleteAccountClickListener(
        private val fragment: EditProfileFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        val context = view.context
        val title = fragment.getString(R.string.pizzahut)
        val question = fragment.getString(R.string.delete_account_question)
        val yesText = fragment.getString(R.string.delete_account)
        val noText = fragment.getString(R.string.cancel)
        // bindUntilEvent ends the dialog stream at ON_STOP, so an answer is not handled once the
        // fragment has stopped.
        ObservableDialogs.dialogYesNo(context, title, question, yesText, noText)
                .bindUntilEvent(fragment, Lifecycle.Event.ON_STOP)
                .subscribe {
                    // A false answer, from the cancel button, leaves everything unchanged.
                    if (it) {
                        fragment.viewModel.deleteUserAccount()
                                .lce()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .bindToLifecycle(fragment.viewLifecycleOwner)
                                .subscribe {
                                    // Each state looks up loadingLayout again through requireView,
                                    // which throws if the fragment has no view at that moment.
                                    if (it.isLoading) {
                                        fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
                                    } else if (it.isError) {
                                        fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                                        fragment.showNetworkError(it.message)
                                    } else {
                                        fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                                        // A Retrofit response with an error body, meaning a
                                        // non-2xx status, is parsed with Gson into
                                        // BaseErrorResponse. The return@subscribe leaves only this
                                        // inner lambda, so the logout and the dialog below are
                                        // skipped.
                                        it.data?.errorBody()?.let {
                                            val err = Gson().fromJson(it.charStream(), BaseErrorResponse::class.java)
                                            // The error body may hold no field error; then no
                                            // message is passed on.
                                            val body: BaseErrorBody? = err.fieldErrors.firstOrNull()
                                            fragment.showNetworkError(body?.message)
                                            return@subscribe
                                        }
                                        // Logout and clearing the current order happen before the
                                        // dialog is shown, so both take effect even if the dialog
                                        // is never confirmed.
                                        fragment.viewModel.logout()
                                        fragment.viewModel.orderRepository.clearCurrentOrder()
                                        ObservableDialogs.dialogOk(
                                                fragment.requireContext(),
                                                fragment.getString(R.string.delete_account_title),
                                                fragment.getString(R.string.delete_account_message)
                                        )
                                                .bindToLifecycle(fragment.viewLifecycleOwner)
                                                .subscribe {
                                                    // If navigation is null, confirming the dialog does
                                                    // nothing further.
                                                    fragment.navigation?.closeAllAndShowMainScreen()
                                                }
                                    }
                                }
                    }
                }
    }
}
