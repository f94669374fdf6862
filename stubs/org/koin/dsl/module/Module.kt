// Stands in for the old (0.9.x) Koin API: a module is a function that declares its definitions in
// a new Context of the running container.
package org.koin.dsl.module

import org.koin.KoinContext
import org.koin.dsl.context.Context
import org.koin.standalone.StandAloneContext

typealias Module = () -> Context

fun applicationContext(init: Context.() -> Unit): Module =
    { Context(StandAloneContext.koinContext as KoinContext).apply(init) }
