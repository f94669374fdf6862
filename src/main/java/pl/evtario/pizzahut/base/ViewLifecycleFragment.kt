/*
 * Lets subclasses end Rx streams when the fragment's view is destroyed, by turning the view
 * lifecycle's ON_DESTROY into a completion that takeUntil watches.
 */
package pl.evtario.pizzahut.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Observable
import io.reactivex.subjects.CompletableSubject

/**
 * Base of every screen. Observers and subscriptions bound to a screen's view use
 * viewLifecycleOwner, which ends with the view, not with the fragment.
 */
abstract class ViewLifecycleFragment : Fragment() {

    /**
     * Completes the stream when the current view is destroyed; call it once the view exists.
     */
    fun <T> Observable<T>.bindToViewLifecycle(): Observable<T> {
        // A fresh subject on each call, so each bound stream follows only the view that was alive
        // when it was bound.
        val viewDestroyed = CompletableSubject.create()
        // Reading viewLifecycleOwner while there is no view throws IllegalStateException.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) viewDestroyed.onComplete()
        })
        // When the subject completes, takeUntil completes the stream downstream and disposes of
        // the source.
        return takeUntil(viewDestroyed.toObservable<Unit>())
    }
}
