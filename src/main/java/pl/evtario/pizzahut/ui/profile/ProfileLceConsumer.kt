/*
 * Renders the profile-loading Lce stream on the edit profile screen. Loading shows the overlay,
 * and data fills the extended profile form. An error hides the overlay and opens a retry or cancel
 * dialog, whose answer goes to ProfileRetryConsumer.
 */
package pl.evtario.pizzahut.ui.profile

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.ObservableDialogs
import pl.evtario.pizzahut.view.LoadingLayout

class ProfileLceConsumer(private val fragment: EditProfileFragment) :
    Consumer<Lce<UserProfile>> {
    override fun accept(profileLce: Lce<UserProfile>) {
        when {
            profileLce.isLoading -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            }
            profileLce.isError -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                // The dialog subscription is bound to the fragment's own lifecycle, not its view
                // lifecycle. Its boolean answer either reloads the profile or leaves the screen.
                ObservableDialogs
                    .dialogYesNoError(
                        fragment.requireContext(),
                        message = profileLce.message,
                        yesText = fragment.getString(R.string.retry),
                        noText = fragment.getString(R.string.cancel)
                    )
                    .bindToLifecycle(fragment)
                    .subscribe(ProfileRetryConsumer(fragment))
            }
            else -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                profileLce.data?.let {
                    fragment.fillExtendedProfileData(it)
                }
            }
        }
    }
}
