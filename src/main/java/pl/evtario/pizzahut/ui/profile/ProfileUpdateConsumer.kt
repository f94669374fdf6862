package pl.evtario.pizzahut.ui.profile

import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.api.UserProfile
import pl.evtario.pizzahut.model.Lce

/**
 * Stateless consumer so the profile refresh after a phone change has a subscriber.
 */
object ProfileUpdateConsumer : Consumer<Lce<UserProfile>> {
    override fun accept(lce: Lce<UserProfile>) {
        // The refreshed profile is not used here.
    }
}
