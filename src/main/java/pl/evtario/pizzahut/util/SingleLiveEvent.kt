/*
 * Gates every observer behind one shared pending flag that setValue raises and the first delivery
 * lowers.
 */
package pl.evtario.pizzahut.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData for one-shot events: each value set is delivered once, so a screen that is
 * recreated does not act on it again.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Shared by all observers, so with two observers only the first one notified receives each
     * value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        })
    }

    /**
     * Raised before super dispatches to the observers.
     */
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
