// Stand-in for rxlifecycle2's android-lifecycle-kotlin extensions, on androidx lifecycles (uses the rxlifecycle core).
package com.trello.rxlifecycle2.android.lifecycle.kotlin

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.OutsideLifecycleException
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

/** Lifecycle events of [owner]; a new subscriber first gets the latest one. */
private class LifecycleEvents(owner: LifecycleOwner) : LifecycleEventObserver {
    val events: BehaviorSubject<Lifecycle.Event> = BehaviorSubject.create()

    init {
        // On an owner already destroyed, this emits ON_DESTROY at once. bindToLifecycle then ends
        // in OutsideLifecycleException, and bindUntilEvent(ON_DESTROY) ends at once. rxlifecycle's
        // AndroidLifecycle only adds its observer, and a destroyed lifecycle sends that observer
        // no event, so there the stream is never cut.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) events.onNext(Lifecycle.Event.ON_DESTROY)
        else owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        events.onNext(event)
        if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
    }
}

/** The event that ends a subscription made after each event. */
private val correspondingEvent = Function<Lifecycle.Event, Lifecycle.Event> { event ->
    when (event) {
        Lifecycle.Event.ON_CREATE -> Lifecycle.Event.ON_DESTROY
        Lifecycle.Event.ON_START -> Lifecycle.Event.ON_STOP
        Lifecycle.Event.ON_RESUME -> Lifecycle.Event.ON_PAUSE
        Lifecycle.Event.ON_PAUSE -> Lifecycle.Event.ON_STOP
        Lifecycle.Event.ON_STOP -> Lifecycle.Event.ON_DESTROY
        else -> throw OutsideLifecycleException("Cannot bind to a lifecycle when outside of it.")
    }
}

private fun <T> untilCorrespondingEvent(owner: LifecycleOwner): LifecycleTransformer<T> =
    RxLifecycle.bind(LifecycleEvents(owner).events, correspondingEvent)

private fun <T> untilEvent(owner: LifecycleOwner, event: Lifecycle.Event): LifecycleTransformer<T> =
    RxLifecycle.bindUntilEvent(LifecycleEvents(owner).events, event)

fun <T> Observable<T>.bindToLifecycle(owner: LifecycleOwner): Observable<T> = compose(untilCorrespondingEvent<T>(owner))
fun <T> Flowable<T>.bindToLifecycle(owner: LifecycleOwner): Flowable<T> = compose(untilCorrespondingEvent<T>(owner))
fun <T> Single<T>.bindToLifecycle(owner: LifecycleOwner): Single<T> = compose(untilCorrespondingEvent<T>(owner))
fun <T> Maybe<T>.bindToLifecycle(owner: LifecycleOwner): Maybe<T> = compose(untilCorrespondingEvent<T>(owner))
fun Completable.bindToLifecycle(owner: LifecycleOwner): Completable = compose(untilCorrespondingEvent<Any>(owner))

fun <T> Observable<T>.bindUntilEvent(owner: LifecycleOwner, event: Lifecycle.Event): Observable<T> = compose(untilEvent<T>(owner, event))
fun <T> Flowable<T>.bindUntilEvent(owner: LifecycleOwner, event: Lifecycle.Event): Flowable<T> = compose(untilEvent<T>(owner, event))
fun <T> Single<T>.bindUntilEvent(owner: LifecycleOwner, event: Lifecycle.Event): Single<T> = compose(untilEvent<T>(owner, event))
fun <T> Maybe<T>.bindUntilEvent(owner: LifecycleOwner, event: Lifecycle.Event): Maybe<T> = compose(untilEvent<T>(owner, event))
fun Completable.bindUntilEvent(owner: LifecycleOwner, event: Lifecycle.Event): Completable = compose(untilEvent<Any>(owner, event))
