/*
 * LiveData helpers for observation that skips nulls and for creation with a start value.
 */
package pl.evtario.pizzahut.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Observes only the non-null values.
 */
fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, block: (T) -> Unit) {
    observe(owner, Observer { value -> value?.let(block) })
}

/**
 * Assigning value requires the main thread, so create it there.
 */
fun <T> mutableLiveData(initial: T): MutableLiveData<T> = MutableLiveData<T>().apply { value = initial }
