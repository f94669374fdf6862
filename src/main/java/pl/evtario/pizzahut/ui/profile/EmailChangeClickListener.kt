/*
 * Handles a tap that saves a new e-mail address. It reads the e-mail field with all spaces removed
 * and compares it with the cached profile. An unchanged address is reported as an error and
 * nothing is saved. Otherwise the address is written into the cached profile and saved, with
 * results passed to EmailChangeResultConsumer. The keyboard is hidden afterwards in every case.
 */
package pl.evtario.pizzahut.ui.profile

import android.view.View
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.ClearableEditText

internal class EmailChangeClickListener(private val owner: EditProfileFragment) : View.OnClickListener {
  val fragment get() = owner

  override fun onClick(view: View) {
    val user = owner.viewModel.userProfileCached
    user?.let {
      val emailString = owner.requireView()
          .findViewById<ClearableEditText>(R.id.editProfileEmail).text.toString()
          .replace(" ", "")
      (if (emailString == user.emailAddress) {
        // Submitting the same address as the cached one shows the generic error instead of calling
        // saveProfile.
        showNetworkError(owner, owner.getString(R.string.error_happened))
      } else {
        user.emailAddress = emailString
        owner.viewModel.saveProfile(user)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(owner.viewLifecycleOwner)
            .subscribe(EmailChangeResultConsumer(this))
      }) ?: showNetworkError(owner, owner.getString(R.string.error_happened))
    }
    owner.hideKeyboard()
  }
}
