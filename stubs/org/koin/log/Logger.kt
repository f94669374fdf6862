// Stands in for the old (0.9.x) Koin API: where the container writes what it does.
package org.koin.log

interface Logger {
    fun log(msg: String)
    fun debug(msg: String)
    fun err(msg: String)
}
