/*
 * Sends the old password, the new password and its repetition to the view model's password change,
 * and reflects the loading, error and success states in the fragment. Errors go to the fragment's
 * password field error handler. Success shows a toast and empties the old password field. If no
 * profile is cached, only the generic error is shown, and the keyboard is hidden in every case.
 */
package pl.evtario.pizzahut.ui.profile

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.getTextString
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.toast
import pl.evtario.pizzahut.view.ClearableEditText
import pl.evtario.pizzahut.view.LoadingLayout

internal class PasswordChangeClickListener(private val owner: EditProfileFragment) : View.OnClickListener {
  override fun onClick(view: View) {
    val user = owner.viewModel.userProfileCached
    user?.let {
      user.firstName = owner.requireView().findViewById<ClearableEditText>(R.id.editProfileName)
          .text.toString()
      owner.viewModel.changePassword(
          owner.requireView().findViewById<AppCompatEditText>(R.id.oldPassword).getTextString(),
          owner.requireView().findViewById<AppCompatEditText>(R.id.newPassword).getTextString(),
          owner.requireView().findViewById<AppCompatEditText>(R.id.newPasswordRepeat).getTextString()
      )
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .bindUntilEvent(owner.viewLifecycleOwner, Lifecycle.Event.ON_DESTROY)
          .subscribe({
            when {
              it.isLoading -> owner.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
              it.isError -> {
                owner.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                // Field-specific messages are left to the fragment, which receives the whole error
                // state.
                owner.handlePasswordFieldErrors(it)
              }
              else -> {
                owner.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                toast(owner, R.string.change_password_success)
                owner.requireView().findViewById<AppCompatEditText>(R.id.oldPassword).text = null
              }
            }
          })
    } ?: showNetworkError(owner, owner.getString(R.string.error_happened))
    owner.hideKeyboard()
  }
}
