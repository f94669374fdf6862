// Stand-in for the generic RecyclerView adapter library's untyped adapter.
package com.hftopfo.genericadapter

/** A [GenericTypedAdapter] over items of any class. */
open class GenericAdapter(vararg binders: GenericViewBinder<*>) : GenericTypedAdapter<Any>(*binders)
