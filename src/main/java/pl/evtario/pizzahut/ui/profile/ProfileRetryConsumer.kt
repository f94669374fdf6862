/*
 * Acts on the retry dialog's answer: yes reloads the profile, and no navigates back when a
 * navigation is set.
 */
package pl.evtario.pizzahut.ui.profile

import io.reactivex.functions.Consumer

class ProfileRetryConsumer(private val fragment: EditProfileFragment) :
    Consumer<Boolean> {
    override fun accept(yesClicked: Boolean) {
        if (yesClicked) {
            fragment.loadProfile()
        } else {
            fragment.navigation?.goBack()
        }
    }
}
