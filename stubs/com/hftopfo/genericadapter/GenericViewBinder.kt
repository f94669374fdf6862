// Stand-in for the generic RecyclerView adapter library's view binder: one item class, its layout and how to bind it.
package com.hftopfo.genericadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

/**
 * Binds items of [dataClass] to views inflated from [layoutId]. Exactly one of the bind lambdas is
 * normally given: [onBind] and [onBindWithPayloads] take the holder as a parameter, [bindView] and
 * [bindViewWithPayloads] run with the holder as receiver. Payloads are empty on a full bind.
 * [onViewCreate] runs once for every view inflated.
 */
open class GenericViewBinder<T : Any>(
    val layoutId: Int,
    val dataClass: KClass<T>,
    private val onBind: ((RecyclerView.ViewHolder, T) -> Unit)? = null,
    private val onBindWithPayloads: ((RecyclerView.ViewHolder, T, MutableList<Any>?) -> Unit)? = null,
    private val bindView: (RecyclerView.ViewHolder.(T) -> Unit)? = null,
    private val bindViewWithPayloads: (RecyclerView.ViewHolder.(T, MutableList<Any>?) -> Unit)? = null,
    private val onViewCreate: ((View) -> Unit)? = null
) {

    /** The same binder with its (holder, item) lambda given last, so it can trail the call. */
    constructor(layoutId: Int, dataClass: KClass<T>, onBind: (RecyclerView.ViewHolder, T) -> Unit) :
            this(layoutId, dataClass, onBind, null)

    internal fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        onViewCreate?.invoke(view)
        return object : RecyclerView.ViewHolder(view) {}
    }

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: RecyclerView.ViewHolder, item: Any, payloads: MutableList<Any>) {
        val data = item as T
        onBind?.invoke(holder, data)
        onBindWithPayloads?.invoke(holder, data, payloads)
        bindView?.invoke(holder, data)
        bindViewWithPayloads?.invoke(holder, data, payloads)
    }
}
