/*
 * Exposes the QuamerioAnalytics and QuamerioUser calls as companion functions, so callers need no
 * instance. The event functions forward their arguments unchanged.
 */
package pl.evtario.pizzahut.analytics

import pl.quamerio.push.analytics.QuamerioAnalytics
import pl.quamerio.push.manager.user.QuamerioUser

/**
 * Static pass-through to the Quamerio SDK; each user edit builds a new Edit and saves it at once.
 */
class QuamerioWrapper {
    companion object {
        fun trackEvent(text: String) {
            QuamerioAnalytics.trackEvent(text)
        }

        fun trackEvent(text: String, map: Map<String, Any>) {
            QuamerioAnalytics.trackEvent(text, map)
        }

        fun userEditCustomValue(name: String, value: Boolean) {
            QuamerioUser.Edit().customValue(name, value).save()
        }

        fun userEditFirstName(name: String) {
            QuamerioUser.Edit().firstName(name).save()
        }

        /**
         * Removes the user record, while every other user function here creates an Edit and saves
         * it.
         */
        fun userRemove() {
            QuamerioUser.remove()
        }

        fun userEmail(name: String) {
            QuamerioUser.Edit().email(name).save()
        }

        fun userPhone(phone: String) {
            QuamerioUser.Edit().phone(phone).save()
        }

        fun userEditCustomValue(name: String, value: String) {
            QuamerioUser.Edit().customValue(name, value).save()
        }

        /**
         * Sets the first name and a Boolean custom value on one Edit, so a single save call stores
         * both together.
         */
        fun userEditFirstNameCustomValue(name: String, customValueName: String, value: Boolean) {
            QuamerioUser.Edit().firstName(name).customValue(customValueName, value).save()
        }
    }

}
