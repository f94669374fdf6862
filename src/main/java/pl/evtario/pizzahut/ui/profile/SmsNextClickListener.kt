/*
 * Runs the phone-change confirmation from the edit profile screen: the code is read from the
 * screen at tap time, the request runs on the io scheduler, and its result goes to
 * PhoneCodeConfirmConsumer on the main thread.
 */
package pl.evtario.pizzahut.ui.profile

import android.view.View
import android.widget.EditText
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.getTextString

/**
 * Handles the confirm tap for a phone change by sending the entered SMS code together with the
 * cached first name and agreements.
 */
class SmsNextClickListener(val fragment: EditProfileFragment) : View.OnClickListener {
    /**
     * bindToLifecycle on the view lifecycle ends the request with the fragment's view, so the
     * result is not delivered after the view is gone.
     */
    override fun onClick(view: View?) {
        // With no cached profile the tap does nothing, because first name and agreements can't be
        // supplied.
        fragment.viewModel.userProfileCached?.let { userProfile ->
            fragment.viewModel.confirmChangePhone(
                    userProfile.firstName,
                    fragment.requireView().findViewById<EditText>(R.id.smsCode).getTextString(),
                    userProfile.agreements
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(fragment.viewLifecycleOwner)
                    .subscribe(PhoneCodeConfirmConsumer(this))
        }
    }

}
