/*
 * Drives the loading overlay from the view model's avatar-choosing state. Once the avatar is
 * uploaded, it subscribes to the view model's profile stream so that AvatarProfileConsumer can
 * show the new avatar.
 */
package pl.evtario.pizzahut.ui.profile

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.R
import pl.evtario.pizzahut.util.showNetworkError
import pl.evtario.pizzahut.util.unknownError
import pl.evtario.pizzahut.view.LoadingLayout

class ChoseAvatarStateConsumer(val fragment: EditProfileFragment) :
    Consumer<EditProfileViewModel.ChoseAvatarState> {
    override fun accept(it: EditProfileViewModel.ChoseAvatarState) {
        when (it.choseAvatarStateEnum) {
            EditProfileViewModel.ChoseAvatarStateEnum.NONE -> fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
            EditProfileViewModel.ChoseAvatarStateEnum.LOADING -> fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
            EditProfileViewModel.ChoseAvatarStateEnum.ERROR -> {
                fragment.requireView().findViewById<LoadingLayout>(R.id.loadingLayout).hideLoading()
                // A missing error message falls back to the generic unknown error text.
                fragment.showNetworkError(it.errorMsg ?: unknownError())
            }
            // Each AVATAR_UPLOADED emission opens a new subscription, bound to the view lifecycle
            // so that it ends with the view.
            EditProfileViewModel.ChoseAvatarStateEnum.AVATAR_UPLOADED -> fragment.viewModel.profile.bindToLifecycle(
                fragment.viewLifecycleOwner
            ).subscribe(AvatarProfileConsumer(fragment))
        }
    }

}
