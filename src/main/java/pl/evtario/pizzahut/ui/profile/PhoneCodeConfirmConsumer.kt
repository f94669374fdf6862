/*
 * Handles the server reply to an SMS confirmation code, reaching the fragment through the
 * SmsNextClickListener. On success it confirms the save with a toast, hides the code input
 * container, refreshes the user profile through the view model and clears the code field. On
 * failure it hides the loading overlay and shows the first field error from the response body. The
 * code field is cleared in both branches.
 */
package pl.evtario.pizzahut.ui.profile

import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.BaseErrorResponse
import pl.evtario.pizzahut.api.PhoneCodeResponse
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.toast
import pl.evtario.pizzahut.view.LoadingLayout
import retrofit2.Response

class PhoneCodeConfirmConsumer(private val listener: SmsNextClickListener) :
    Consumer<Response<PhoneCodeResponse>> {
    override fun accept(response: Response<PhoneCodeResponse>) {
        // isSuccessful means an HTTP status from 200 to 299; any other status takes the error
        // path.
        if (response.isSuccessful) {
            listener.fragment.toast(R.string.profile_data_saved)
            val smsCodeContainer = listener.fragment.requireView().findViewById<ConstraintLayout>(R.id.smsCodeContainer)
            smsCodeContainer.visibility = View.GONE
            // ProfileUpdateConsumer discards the refreshed profile, and this subscription is tied
            // to the view lifecycle.
            listener.fragment.viewModel.updateUserProfile()
                .bindToLifecycle(listener.fragment.viewLifecycleOwner)
                .subscribe(ProfileUpdateConsumer)
            listener.fragment.requireView().findViewById<EditText>(R.id.smsCode).setText(null)
        } else {

            listener.fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            // Shows only the first field error from the error body; an empty fieldErrors list or
            // an unparsable body falls back to the generic network error.
            listener.fragment.showNetworkError(
                runCatching {
                    Gson().fromJson(
                        response.errorBody()?.charStream(),
                        BaseErrorResponse::class.java
                    )?.fieldErrors?.firstOrNull()?.message
                }.getOrNull()
            )
            listener.fragment.requireView().findViewById<EditText>(R.id.smsCode).setText(null)
        }
    }

}
