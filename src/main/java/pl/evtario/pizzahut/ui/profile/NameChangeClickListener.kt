/*
 * Saves a new first name from the name field into the cached profile and reflects the save's
 * loading, error and success states on the loading overlay. On success it stores the name in the
 * view model, starts a profile refresh whose result is discarded, and hides the name buttons
 * container. If no profile is cached, only the generic error is shown. The keyboard is hidden in
 * every case.
 */
package pl.evtario.pizzahut.ui.profile

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.ClearableEditText
import pl.evtario.pizzahut.view.LoadingLayout

internal class NameChangeClickListener(private val owner: EditProfileFragment) : View.OnClickListener {
  override fun onClick(view: View) {
    val user = owner.viewModel.userProfileCached
    user?.let {
      user.firstName = owner.requireView().findViewById<ClearableEditText>(R.id.editProfileName)
          .text.toString()
      owner.viewModel.saveProfile(user)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .bindToLifecycle(owner.viewLifecycleOwner)
          .subscribe({
            // For each emitted state, loading shows the overlay, while both the error and success
            // branches hide it first.
            when {
              it.isLoading -> owner.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
              it.isError -> {
                owner.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                showNetworkError(owner, it.message)
              }
              else -> {
                owner.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                // The name is read again from the field here rather than taken from the saved
                // profile.
                owner.viewModel.userName = owner.requireView()
                    .findViewById<ClearableEditText>(R.id.editProfileName).text.toString()
                owner.viewModel.updateUserProfile()
                    .bindToLifecycle(owner.viewLifecycleOwner)
                    .subscribe(NameChangeUserProfileConsumer)
                owner.requireView().findViewById<ConstraintLayout>(R.id.nameButtonsContainer).visibility = View.GONE
              }
            }
          })
    } ?: showNetworkError(owner, owner.getString(R.string.error_happened))
    owner.hideKeyboard()
  }
}
