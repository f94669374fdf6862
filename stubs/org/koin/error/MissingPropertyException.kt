// Stands in for the old (0.9.x) Koin API: a property that was asked for and not set.
package org.koin.error

class MissingPropertyException(msg: String) : Exception(msg)
