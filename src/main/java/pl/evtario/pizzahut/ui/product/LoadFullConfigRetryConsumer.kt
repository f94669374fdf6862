/*
 * Handles the answer to the load-error dialog: true calls loadFullConfig on the fragment again,
 * and false navigates back.
 */
package pl.evtario.pizzahut.ui.product

import io.reactivex.functions.Consumer

class LoadFullConfigRetryConsumer(private val parent: LoadFullConfigConsumer) : Consumer<Boolean> {
    override fun accept(retry: Boolean) {
        if(retry) {
            parent.fragment.loadFullConfig()
        } else {
            parent.fragment.navigation?.goBack()
        }
    }

}
