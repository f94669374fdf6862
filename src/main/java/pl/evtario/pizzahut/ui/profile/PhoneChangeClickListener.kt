/*
 * Saves a phone number from its field into the cached profile and then interprets the body of the
 * save response. A successful body with a non-empty message reveals the SMS code container and
 * stops there. An unsuccessful body shows its own message or the generic one. A successful body
 * with no message confirms the save and starts a profile refresh. The loading overlay follows the
 * loading, error and content states.
 */
package pl.evtario.pizzahut.ui.profile

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.toast
import pl.evtario.pizzahut.view.ClearableEditText
import pl.evtario.pizzahut.view.LoadingLayout

internal class PhoneChangeClickListener(private val owner: EditProfileFragment) : View.OnClickListener {
  override fun onClick(view: View) {
    val user = owner.viewModel.userProfileCached
    user?.let {
      user.phoneNo = owner.requireView().findViewById<ClearableEditText>(R.id.editProfilePhoneNumber).text.toString()
      owner.viewModel.saveProfile(user)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .bindToLifecycle(owner.viewLifecycleOwner)
          .subscribe({
            when {
              it.isLoading -> owner.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
              it.isError -> {
                owner.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                showNetworkError(owner, it.message)
              }
              else -> {
                owner.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                // For example, isSuccess true with message "x" reveals the SMS container, while
                // true with a null or "" message falls through to the saved toast.
                if (it.data?.body()?.isSuccess == true && !it.data?.body()?.message.isNullOrEmpty()) {
                  owner.requireView().findViewById<ConstraintLayout>(R.id.smsCodeContainer).visibility = View.VISIBLE
                  return@subscribe
                }
                // A missing body or a null isSuccess counts as failure here, because only an
                // explicit true passes.
                if (it.data?.body()?.isSuccess != true) {
                  showNetworkError(owner, it.data?.body()?.message ?: owner.getString(R.string.error_happened))
                } else {
                  toast(owner, R.string.profile_data_saved)
                  owner.viewModel.updateUserProfile()
                      .bindToLifecycle(owner.viewLifecycleOwner)
                      .subscribe(PhoneChangeUserProfileConsumer)
                }
              }
            }
          })

    } ?: showNetworkError(owner, owner.getString(R.string.error_happened))
    owner.hideKeyboard()
  }
}
