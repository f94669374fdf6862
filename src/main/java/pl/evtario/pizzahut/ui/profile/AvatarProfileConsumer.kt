/*
 * Renders each state of an Lce carrying the user profile: loading shows the overlay, an error
 * hides it and reports the message, and any other state hides it and loads the returned avatar
 * link into the fragment.
 */
package pl.evtario.pizzahut.ui.profile

import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.model.Lce
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.view.LoadingLayout

class AvatarProfileConsumer(private val fragment: EditProfileFragment) : Consumer<Lce<UserProfile>> {
    override fun accept(lce: Lce<UserProfile>) {

        when {
            lce.isLoading -> fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            lce.isError -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                fragment.showNetworkError(lce.message)
            }
            else -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                // A state that is neither loading nor error but has no data only hides the
                // overlay.
                lce.data?.let {
                    fragment.loadAvatar(it.avatarLink)
                }
            }
        }
    }

}
