/*
 * Reacts to the Lce states of an e-mail change request and reaches the fragment through the
 * listener's fragment property. Loading shows the spinner, and an error hides it and shows the Lce
 * message. On content, the e-mail field loses focus. An error body is then reduced to its first
 * field error. Otherwise the server message is shown, an OK dialog is opened and the user is
 * logged out.
 */
package pl.evtario.pizzahut.ui.profile

import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.BaseErrorBody
import pl.evtario.pizzahut.api.BaseErrorResponse
import pl.evtario.pizzahut.api.UpdateUserProfileResponse
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.ClearableEditText
import pl.evtario.pizzahut.view.LoadingLayout
import retrofit2.Response

internal class EmailChangeResultConsumer(
        private val listener: EmailChangeClickListener
) : Consumer<Lce<Response<UpdateUserProfileResponse>>> {
    override fun accept(it: Lce<Response<UpdateUserProfileResponse>>?) {
        // The !! turns a null value into a NullPointerException, and the later non-null uses of it
        // rely on this.
        if (it!!.isLoading) {
            listener.fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
        } else if (it.isError) {
            listener.fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            listener.fragment.showNetworkError(it.message)
        } else {
            listener.fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            listener.fragment.requireView().findViewById<ClearableEditText>(R.id.editProfileEmail).clearFocus()
            // An error body means a non-2xx response. The early return skips the success message,
            // the dialog and the logout.
            it.data?.errorBody()?.let {
                val err = Gson().fromJson(it.charStream(), BaseErrorResponse::class.java)
                // The first field error is shown; an empty list falls back to the default error
                // message.
                val body: BaseErrorBody? = err.fieldErrors.firstOrNull()
                listener.fragment.showNetworkError(body?.message)
                return
            }
            // With no error body, the server message is passed to showNetworkError, or
            // change_mail_success when the body or its message is null. The OK dialog shows the
            // same server message, or an empty string if it is missing.
            listener.fragment.showNetworkError(it.data?.body()?.message
                    ?: listener.fragment.getString(R.string.change_mail_success))
            ObservableDialogs.dialogOk(
                    listener.fragment.requireContext(),
                    listener.fragment.getString(R.string.pizzahut),
                    it.data?.body()?.message ?: ""
            )
                    .bindToLifecycle(listener.fragment.viewLifecycleOwner)
                    .subscribe {
                        listener.fragment.navigation?.closeAllAndShowMainScreen()
                    }
            // logout runs as soon as the dialog is subscribed, not when it is confirmed, so the
            // session ends whether or not OK is tapped. Tapping OK only returns to the main
            // screen.
            listener.fragment.viewModel.logout()
        }
    }
}
