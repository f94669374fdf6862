/*
 * Reloads the fragment's profile on every upload emission, whatever its Lce state, reaching the
 * fragment through the picker callback.
 */
package pl.evtario.pizzahut.ui.profile

import io.reactivex.functions.Consumer
import pl.evtario.pizzahut.api.RightResponse
import pl.evtario.pizzahut.model.Lce

class AvatarUploadConsumer(private val callback: AvatarPickerCallback) :
    Consumer<Lce<RightResponse>> {
    override fun accept(t: Lce<RightResponse>?) {
        callback.fragment.loadProfile()
    }

}
