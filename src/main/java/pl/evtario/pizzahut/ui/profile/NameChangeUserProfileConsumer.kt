/*
 * Acts as a no-op subscriber for the profile refresh started after a successful name change.
 */
package pl.evtario.pizzahut.ui.profile

import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.model.Lce

internal object NameChangeUserProfileConsumer : Consumer<Lce<UserProfile>> {
  override fun accept(lce: Lce<UserProfile>?) {
    // The refreshed profile result is ignored.
  }
}
