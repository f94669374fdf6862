/*
 * Maps Lce states of a profile-update response onto an EditProfileFragment, with the same
 * branching as AgreementsSaveConsumer. Loading shows the spinner, and an error hides it and shows
 * the Lce message. On content, a successful body with a message opens the SMS code container, a
 * successful body without one gives a saved toast, and any other result shows an error.
 */
package pl.evtario.pizzahut.ui.profile

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.UpdateUserProfileResponse
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.toast
import pl.evtario.pizzahut.view.LoadingLayout
import retrofit2.Response

internal class AgreementsSaveSecondConsumer(
        private val fragment: EditProfileFragment,
        private val isChecked: Boolean
) : Consumer<Lce<Response<UpdateUserProfileResponse>>> {

    override fun accept(it: Lce<Response<UpdateUserProfileResponse>>) {
        if (it.isLoading) {
            fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
        } else if (it.isError) {
            fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            fragment.showNetworkError(it.message)
        } else {
            fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            // For example, isSuccess true with a non-empty message shows smsCodeContainer and
            // returns early, so the saved toast is not shown.
            if (it.data?.body()?.isSuccess == true && it.data?.body()?.message.isNullOrEmpty().not()) {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.smsCodeContainer).visibility = View.VISIBLE
                return
            }
            if (it.data?.body()?.isSuccess == true) {
                fragment.toast(R.string.profile_data_saved)
                return
            }
            // A missing body, as with an HTTP error response, or isSuccess false or null ends
            // here. The generic error_happened text is used when the body carries no message.
            fragment.showNetworkError(it.data?.body()?.message
                    ?: fragment.getString(R.string.error_happened))
        }
    }
}
